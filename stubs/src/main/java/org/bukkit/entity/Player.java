// Stand-in for the Paper API: an online player of the stand-in server. Messages print as
// "[NAME] text"; ops have every permission, others none.
package org.bukkit.entity;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;

public class Player implements HumanEntity, OfflinePlayer {
    private final Server server;
    private final String name;
    private final UUID uniqueId;
    private final InetSocketAddress address;
    private Location location;
    private InventoryView openInventory;
    private boolean online = true;

    public Player(Server server, String name, String ip, Location location) {
        this.server = server;
        this.name = name;
        // The offline-mode id, so the same name always has the same id.
        this.uniqueId = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        // The port is always 25565 here, not the client's own port.
        this.address = new InetSocketAddress(ip, 25565);
        this.location = location;
    }

    @Override
    public String getName() {
        return name;
    }

    public UUID getUniqueId() {
        return uniqueId;
    }

    public InetSocketAddress getAddress() {
        return address;
    }

    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public Location getLocation() {
        return location.clone();
    }

    /**
     * No PlayerTeleportEvent fires here, unlike Paper.
     */
    public boolean teleport(Location destination) {
        location = destination.clone();
        return true;
    }

    public boolean performCommand(String command) {
        return server.dispatchCommand(this, command);
    }

    @Override
    public void sendMessage(String message) {
        server.print("[" + name + "] " + message);
    }

    @Override
    public boolean hasPermission(String permission) {
        // Op status alone decides here, while Paper also grants non-ops any permission whose
        // default is true.
        return server.isOp(name);
    }

    /** Closes the inventory that is open first, with its InventoryCloseEvent. */
    public InventoryView openInventory(Inventory inventory) {
        closeInventory();
        openInventory = new InventoryView(inventory, this);
        return openInventory;
    }

    public void closeInventory() {
        InventoryView closed = openInventory;
        openInventory = null;
        if (closed != null) server.getPluginManager().callEvent(new InventoryCloseEvent(closed));
    }

    /**
     * This is null when nothing is open, whereas Paper then gives the player's own inventory view.
     */
    public InventoryView getOpenInventory() {
        return openInventory;
    }
}

// Stand-in for the DecentHolograms API: creates holograms in the DecentHolograms stand-in.
package eu.decentsoftware.holograms.api;

import org.bukkit.Bukkit;
import org.bukkit.Location;

public final class DHAPI {
    private DHAPI() {
    }

    public static Hologram createHologram(String name, Location location) {
        DecentHolograms plugin = (DecentHolograms) Bukkit.getPluginManager().getPlugin("DecentHolograms");
        if (plugin.holograms.containsKey(name)) throw new IllegalArgumentException("Hologram " + name + " already exists");
        Hologram hologram = new Hologram(plugin, name, location);
        plugin.holograms.put(name, hologram);
        return hologram;
    }
}

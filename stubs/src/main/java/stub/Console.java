// Stand-in for the Paper server's console: starts the stand-in server in the current folder with
// the DecentHolograms and Vault stand-ins (each can be left out with "--without NAME"), loads
// plugins/*.jar, ticks 20 times a second and runs the console lines that the README lists.
package stub;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import eu.decentsoftware.holograms.api.DecentHolograms;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;
import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.economy.MemoryEconomy;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;

/**
 * Reads standard input on a daemon thread into a queue that the main loop polls every millisecond.
 * Each polled line runs first, then a scheduler tick if 50 ms have passed since the last one, so
 * plug-in tasks run between console lines and during "wait". A line that throws is printed and the
 * loop goes on, and the end of input queues "stop".
 */
public class Console {
    private static final long TICK_NANOS = 50_000_000L;

    private final Server server;
    private final World world;
    private long lastTick = System.nanoTime();
    private boolean running = true;

    public Console(File folder, PrintStream out, List<String> without) {
        server = new Server(folder, out);
        world = server.getWorld("world");
        if (!without.contains("DecentHolograms")) server.getPluginManager().addPlugin(new DecentHolograms());
        if (!without.contains("Vault")) {
            server.getPluginManager().addPlugin(new Plugin() {
                @Override
                public String getName() {
                    return "Vault";
                }

                @Override
                public boolean isEnabled() {
                    return true;
                }
            });
            server.getServicesManager().register(Economy.class, new MemoryEconomy());
        }
    }

    public static void main(String[] args) throws IOException, InterruptedException {
        List<String> without = new ArrayList<>();
        for (int i = 0; i + 1 < args.length; i += 2) {
            if (args[i].equals("--without")) without.add(args[i + 1]);
        }
        Console console = new Console(new File("."), System.out, without);
        console.server.loadPlugins();
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
                for (String line; (line = in.readLine()) != null; ) lines.add(line);
            } catch (IOException ignored) {
                // the end of input stops the server as below
            }
            lines.add("stop");
        });
        reader.setDaemon(true);
        reader.start();
        while (console.running) {
            String line = lines.poll(1, TimeUnit.MILLISECONDS);
            try {
                if (line != null) console.line(line);
            } catch (RuntimeException e) {
                console.server.print("Error in \"" + line + "\": " + e);
            }
            console.tickIfDue();
        }
    }

    public Server getServer() {
        return server;
    }

    /** Runs one console line; "wait" keeps the server ticking for that many seconds. */
    public void line(String line) throws InterruptedException {
        String[] words = line.trim().split("\\s+");
        PluginManager plugins = server.getPluginManager();
        switch (words[0]) {
            case "join" -> server.join(words[1], words[2]);
            case "quit" -> server.quit(player(words[1]));
            case "op" -> server.op(words[1]);
            case "setblock" -> at(words, 1).getBlock().setType(Material.valueOf(words[4]));
            case "move" -> {
                Location to = at(words, 2);
                // The player is teleported to the new location even if a listener cancels this
                // move event, unlike Paper, where cancelling a move keeps the player at the
                // starting location.
                plugins.callEvent(new PlayerMoveEvent(player(words[1]), to));
                player(words[1]).teleport(to);
            }
            case "tp" -> player(words[1]).teleport(at(words, 2));
            case "cmd" -> server.dispatchCommand(sender(words[1]), line.trim().split("\\s+", 3)[2]);
            case "tab" -> server.print(String.valueOf(server.getCommandMap().tabComplete(sender(words[1]), line.split(" ", 3)[2])));
            case "inv" -> printInventory(player(words[1]));
            case "click" -> plugins.callEvent(new InventoryClickEvent(player(words[1]).getOpenInventory(),
                    Integer.parseInt(words[2]), words[3].equals("right")));
            case "close" -> player(words[1]).closeInventory();
            case "rightclick" -> plugins.callEvent(new PlayerInteractEvent(player(words[1]), Action.RIGHT_CLICK_BLOCK,
                    at(words, 2).getBlock()));
            case "wait" -> waitSeconds(Double.parseDouble(words[1]));
            case "holograms" -> ((DecentHolograms) plugins.getPlugin("DecentHolograms")).getHolograms()
                    .forEach(hologram -> server.print(hologram.toString()));
            case "balance" -> server.print(words[1] + ": " + ((MemoryEconomy) server.getServicesManager()
                    .getRegistration(Economy.class).getProvider()).getBalance(words[1]));
            case "stop" -> stop();
            default -> server.print("Unknown console line: " + line);
        }
    }

    private Player player(String name) {
        return Objects.requireNonNull(server.getPlayerExact(name), () -> name + " is not online");
    }

    private CommandSender sender(String name) {
        return name.equals("console") ? server.getConsoleSender() : player(name);
    }

    private Location at(String[] words, int first) {
        return new Location(world, Double.parseDouble(words[first]), Double.parseDouble(words[first + 1]),
                Double.parseDouble(words[first + 2]));
    }

    private void printInventory(Player player) {
        Inventory inventory = player.getOpenInventory().getTopInventory();
        for (int slot = 0; slot < inventory.getSize(); slot++) {
            ItemStack item = inventory.getItem(slot);
            if (item == null) continue;
            ItemMeta meta = item.getItemMeta();
            List<Component> text = new ArrayList<>();
            text.add(meta.displayName());
            if (meta.lore() != null) text.addAll(meta.lore());
            server.print(slot + " " + item.getType() + " " + text.stream().filter(Objects::nonNull)
                    .map(PlainTextComponentSerializer.plainText()::serialize).collect(Collectors.joining(" | ")));
        }
    }

    private void waitSeconds(double seconds) throws InterruptedException {
        long end = System.nanoTime() + (long) (seconds * 1e9);
        while (System.nanoTime() < end) {
            Thread.sleep(1);
            tickIfDue();
        }
    }

    private void tickIfDue() {
        if (System.nanoTime() - lastTick < TICK_NANOS) return;
        lastTick = System.nanoTime();
        server.getScheduler().tick();
    }

    /** Disables the plug-ins through onDisable; the server then exits. */
    private void stop() {
        for (Plugin plugin : server.getPluginManager().getPlugins()) {
            server.getPluginManager().disablePlugin(plugin);
        }
        running = false;
    }
}

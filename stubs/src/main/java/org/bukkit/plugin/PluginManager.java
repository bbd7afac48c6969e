// Stand-in for the Paper API: the plug-ins by name, and the event handlers that listeners
// register, called in priority order.
package org.bukkit.plugin;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Server;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public class PluginManager {
    private final Server server;
    private final Map<String, Plugin> plugins = new LinkedHashMap<>();
    private final List<Handler> handlers = new ArrayList<>();

    private record Handler(Listener listener, Method method, EventPriority priority) {
    }

    public PluginManager(Server server) {
        this.server = server;
    }

    public Plugin getPlugin(String name) {
        return plugins.get(name);
    }

    public List<Plugin> getPlugins() {
        return new ArrayList<>(plugins.values());
    }

    public void addPlugin(Plugin plugin) {
        plugins.put(plugin.getName(), plugin);
    }

    public void enablePlugin(JavaPlugin plugin) {
        server.print("[" + plugin.getName() + "] Enabling " + plugin.getName() + " v" + plugin.getDescription().getVersion());
        plugin.setEnabled(true);
    }

    /**
     * Listeners stay registered here, while Paper's disablePlugin unregisters them and cancels the
     * plug-in's tasks.
     */
    public void disablePlugin(Plugin plugin) {
        if (plugin instanceof JavaPlugin javaPlugin && javaPlugin.isEnabled()) {
            server.print("[" + plugin.getName() + "] Disabling " + plugin.getName());
            javaPlugin.setEnabled(false);
        }
    }

    public void registerEvents(Listener listener, Plugin plugin) {
        // Only public methods are scanned, so non-public handlers that Paper would find are
        // skipped, and a disabled plug-in is not refused as it is in Paper.
        for (Method method : listener.getClass().getMethods()) {
            EventHandler handler = method.getAnnotation(EventHandler.class);
            if (handler != null && method.getParameterCount() == 1) {
                handlers.add(new Handler(listener, method, handler.priority()));
            }
        }
        handlers.sort(Comparator.comparing(Handler::priority));
    }

    /** Hands the event to every handler of its type; a handler's failure is printed, as Paper logs it. */
    public void callEvent(Object event) {
        for (Handler handler : List.copyOf(handlers)) {
            if (!handler.method().getParameterTypes()[0].isInstance(event)) continue;
            try {
                handler.method().invoke(handler.listener(), event);
            } catch (ReflectiveOperationException e) {
                server.print("Could not pass " + event.getClass().getSimpleName() + " to "
                        + handler.listener().getClass().getName() + ": " + (e.getCause() != null ? e.getCause() : e));
            }
        }
    }
}

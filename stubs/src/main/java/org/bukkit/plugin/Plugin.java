// Stand-in for the Paper API: a plug-in of the server.
package org.bukkit.plugin;

public interface Plugin {
    String getName();

    boolean isEnabled();
}

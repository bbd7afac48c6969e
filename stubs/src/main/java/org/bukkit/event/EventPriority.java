// Stand-in for the Paper API: handlers run in this order, NORMAL before HIGHEST.
package org.bukkit.event;

public enum EventPriority {
    /**
     * Paper also has LOWEST, LOW, HIGH and MONITOR.
     */
    NORMAL, HIGHEST
}

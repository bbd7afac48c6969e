// Stand-in for the Paper API: the materials that the plug-in and its tests use.
package org.bukkit;

public enum Material {
    AIR, STONE, STONE_PRESSURE_PLATE, OAK_PRESSURE_PLATE, STONE_BUTTON, PLAYER_HEAD, BARRIER
}

package me.syvivik.afkrewards;

import java.util.Objects;

import org.bukkit.Location;

/**
 * One AFK plate. Two plates are equal when they stand in the same world at the same block
 * coordinates, so a new object finds the stored one in a Set; toString gives the "world:x,y,z"
 * form that blocks.yml holds.
 */
public class AFKBlock {

    private final Location location;

    public AFKBlock(Location location) {
        this.location = location;
    }

    public Location getLocation() {
        return location;
    }

    /**
     * Сравниваем мир и координаты блока, дробная часть позиции не важна.
     */
    public boolean isAt(Location other) {
        // Objects.equals lets two plates with null worlds match, so two such plates compare by
        // coordinates alone.
        return Objects.equals(location.getWorld(), other.getWorld())
                && location.getBlockX() == other.getBlockX()
                && location.getBlockY() == other.getBlockY()
                && location.getBlockZ() == other.getBlockZ();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof AFKBlock && isAt(((AFKBlock) o).location);
    }

    @Override
    public int hashCode() {
        // Built from the same world and block coordinates as equals, so a location at 10.5 and one
        // at 10.9 land in the same hash bucket.
        return Objects.hash(location.getWorld(), location.getBlockX(), location.getBlockY(), location.getBlockZ());
    }

    @Override
    public String toString() {
        // Block coordinates are floored, so x=10.5, y=64, z=-4.5 in "world" gives
        // "world:10,64,-5".
        return location.getWorld().getName() + ":" + location.getBlockX() + "," + location.getBlockY() + "," + location.getBlockZ();
    }
}

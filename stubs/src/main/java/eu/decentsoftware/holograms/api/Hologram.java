// Stand-in for a DecentHolograms hologram: one page of text lines at a location, until deleted.
package eu.decentsoftware.holograms.api;

import java.util.List;

import org.bukkit.Location;

public class Hologram {
    private final DecentHolograms plugin;
    private final String name;
    private final Location location;
    /**
     * This holds exactly one fixed page; DecentHolograms holograms can have more pages added.
     */
    private final List<HologramPage> pages = List.of(new HologramPage());
    private boolean enabled = true;

    Hologram(DecentHolograms plugin, String name, Location location) {
        this.plugin = plugin;
        this.name = name;
        this.location = location;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public HologramPage getPage(int index) {
        return pages.get(index);
    }

    public void delete() {
        enabled = false;
        plugin.holograms.remove(name);
    }

    @Override
    public String toString() {
        return name + " " + location + " " + pages.get(0).getLines();
    }
}

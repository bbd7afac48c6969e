// Stand-in for the DecentHolograms plug-in: always enabled, it keeps the live holograms by id.
package eu.decentsoftware.holograms.api;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.plugin.Plugin;

public class DecentHolograms implements Plugin {
    final Map<String, Hologram> holograms = new LinkedHashMap<>();

    @Override
    public String getName() {
        return "DecentHolograms";
    }

    @Override
    public boolean isEnabled() {
        // Always true in this stub, unlike a real plug-in, whose state follows enabling and
        // disabling.
        return true;
    }

    public List<Hologram> getHolograms() {
        return new ArrayList<>(holograms.values());
    }
}

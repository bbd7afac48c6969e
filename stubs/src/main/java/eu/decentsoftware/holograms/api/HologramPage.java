// Stand-in for a DecentHolograms hologram page: its text lines.
package eu.decentsoftware.holograms.api;

import java.util.ArrayList;
import java.util.List;

public class HologramPage {
    private final List<String> lines = new ArrayList<>();

    public void clear() {
        lines.clear();
    }

    public void addLine(String line) {
        lines.add(line);
    }

    public List<String> getLines() {
        return new ArrayList<>(lines);
    }
}

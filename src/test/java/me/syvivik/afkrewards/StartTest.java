/*
 * Checks start-up and restarts. Missing data files are created while an existing config.yml is
 * left as is, and the command answers under its name and aliases. Without DecentHolograms the
 * plugin disables itself. Plate entries survive a stop and a restart, with bad lines dropped.
 */
package me.syvivik.afkrewards;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Jobs 1 and 13: the start, and plates read back after a restart. */
class StartTest {

    @TempDir
    Path folder;

    @Test
    void startWritesMissingFilesAndRegistersCommandWithAliases() throws Exception {
        // Only a custom prefix is set, and the later usage lines show it in use.
        TestServer.write(folder, "config.yml", "messages:\n  prefix: 'P> '\n");
        TestServer server = new TestServer(folder);

        // run with no lines returns what has been printed so far, here the start-up log.
        assertTrue(server.run().contains("[AFKRewards] AFK Rewards успешно загружен!"));
        assertEquals("messages:\n  prefix: 'P> '\n", server.read("config.yml"), "an existing config.yml stays");
        assertTrue(server.read("blocks.yml").contains("blocks: []"));
        // The name, both aliases and the namespaced form all reach the same handler.
        for (String label : new String[] {"afkrew", "afkrewards", "afkr", "afkrewards:afkrew"}) {
            assertTrue(server.run("cmd console " + label).contains("P> §7Использование: /afkrew [gui|reload]"), label);
        }
        assertTrue(server.run("cmd console afkrew gui").contains("только игрокам"));
    }

    @Test
    void withoutDecentHologramsThePluginDisablesItself() throws Exception {
        TestServer server = new TestServer(folder, "DecentHolograms");

        String log = server.run("cmd console afkrew");
        assertTrue(log.contains("DecentHolograms не найден! Плагин будет отключен."));
        assertTrue(log.contains("AFK Rewards выключен."));
        assertFalse(log.contains("успешно загружен"));
        // The command was never registered, so the server answers "Unknown command".
        assertTrue(log.contains("Unknown command"));
        assertFalse(server.plugin.isEnabled());
    }

    @Test
    void platesAreReadBackAfterRestartSkippingMalformedAndUnknownWorlds() throws Exception {
        // The entries are one valid plate, one missing a coordinate, one with non-numeric
        // coordinates, one in a world the server lacks and one with no colon.
        TestServer.write(folder, "blocks.yml",
                "blocks:\n- world:10,64,-5\n- world:10,64\n- world:a,b,c\n- nether:1,64,1\n- broken\n");
        TestServer first = new TestServer(folder);
        // The non-numeric entry is reported by name in the log.
        assertTrue(first.run().contains("Ошибка загрузки блока: world:a,b,c"));
        first.run("stop");
        // The save at stop writes back only the plate that loaded.
        assertEquals("blocks:\n- world:10,64,-5\n", first.read("blocks.yml"), "malformed entries vanish at the save");

        TestServer second = new TestServer(folder);
        String menu = second.run("join Steve 10.0.0.1", "op Steve", "cmd Steve afkrew gui", "inv Steve");
        assertTrue(menu.contains("9 STONE_PRESSURE_PLATE §eAFK Плита #1 | §7Мир: §fworld | §7Координаты: §f10, 64, -5"));
        // Exactly one plate reached the menu after the restart.
        assertFalse(menu.contains("Плита #2"));
    }
}

/*
 * Checks the management menu opened by afkrew gui. It covers the menu's slots, the close button,
 * and refusals for players without permissions. It also covers adding a plate by clicking the head
 * and then right-clicking a block, and removing or teleporting to a plate from its slot. Each test
 * starts with one stored plate, Steve as op and Alex as a plain player.
 */
package me.syvivik.afkrewards;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Jobs 8 to 10: the /afkrew gui menu, adding a plate, and removing or teleporting to one. */
class MenuTest {

    /**
     * Chat lines are tagged with the receiver's name, then the default prefix and the grey colour
     * code.
     */
    private static final String PREFIX = "[Steve] §8[§6AFK Rewards§8] §7";

    @TempDir
    Path folder;

    private TestServer start(String blocks) throws Exception {
        TestServer.write(folder, "blocks.yml", blocks);
        TestServer.write(folder, "config.yml", "update-check: false\n");
        TestServer server = new TestServer(folder);
        server.run("join Steve 10.0.0.1", "join Alex 10.0.0.2", "op Steve");
        return server;
    }

    @Test
    void menuListsPlatesAndRefusesThoseWithoutPermissions() throws Exception {
        TestServer server = start("blocks:\n- world:10,64,-5\n");

        // "inv" prints each slot as its number, material, name and lore lines joined by " | ".
        String menu = server.run("cmd Steve afkrew gui", "inv Steve");
        // The head sits in slot 4, plates are listed from slot 9 and numbered from #1, and slot 49
        // holds the close barrier.
        assertTrue(menu.contains("4 PLAYER_HEAD §aНазначить AFK плиту | §7Нажмите правой кнопкой мыши"));
        assertTrue(menu.contains("9 STONE_PRESSURE_PLATE §eAFK Плита #1 | §7Мир: §fworld | §7Координаты: §f10, 64, -5 |  | "
                + "§cЛКМ - Удалить | §aПКМ - Телепортироваться"));
        assertTrue(menu.contains("49 BARRIER §cЗакрыть"));
        server.run("click Steve 49 left");
        // After the close click Steve has no open inventory.
        assertNull(server.console.getServer().getPlayerExact("Steve").getOpenInventory());

        assertTrue(server.run("cmd Alex afkrew gui").contains("[Alex] §8[§6AFK Rewards§8] §7У вас нет прав"));
        Player alex = server.console.getServer().getPlayerExact("Alex");
        // The menu is opened for Alex directly, so the click itself must check permissions rather
        // than only the command.
        server.plugin.getGUI().openMainMenu(alex);
        assertTrue(server.run("click Alex 9 left").contains("[Alex] §8[§6AFK Rewards§8] §7У вас нет прав"));
        // The refused click left the plate stored on disk.
        assertTrue(server.read("blocks.yml").contains("world:10,64,-5"));
    }

    @Test
    void headThenRightClickAddsOnlyNewPlatesAndButtons() throws Exception {
        TestServer server = start("blocks:\n- world:10,64,-5\n");
        // Stone is neither a plate nor a button, and 10,64,-5 is already stored, so only 2,64,2
        // and 3,64,3 are valid new targets.
        server.run("setblock 1 64 1 STONE", "setblock 2 64 2 OAK_PRESSURE_PLATE", "setblock 3 64 3 STONE_BUTTON",
                "setblock 10 64 -5 STONE_PRESSURE_PLATE");

        // Clicking the head starts selection and asks for a right click.
        assertTrue(server.run("cmd Steve afkrew gui", "click Steve 4 left").contains(PREFIX + "§aНажмите правой кнопкой мыши"));
        assertTrue(server.run("rightclick Steve 1 64 1").contains(PREFIX + "§cВы можете выбрать только плиту или кнопку!"));
        assertTrue(server.run("rightclick Steve 10 64 -5").contains(PREFIX + "Эта плита уже является AFK плитой!"));
        assertTrue(server.run("rightclick Steve 2 64 2").contains(PREFIX + "AFK плита успешно добавлена!"));
        assertTrue(server.read("blocks.yml").contains("world:2,64,2"));
        // A successful add ends selection, so the next right click prints nothing.
        assertEquals("", server.run("rightclick Steve 3 64 3"), "selection ended with the added plate");

        // Closing the menu ends selection.
        server.run("cmd Steve afkrew gui", "click Steve 4 left", "cmd Steve afkrew gui", "close Steve");
        // Selection was started, then the menu was reopened and closed; closing ends selection, so
        // this click is ignored and nothing is saved.
        assertEquals("", server.run("rightclick Steve 3 64 3"));
        assertFalse(server.read("blocks.yml").contains("world:3,64,3"));
    }

    @Test
    void leftClickRemovesAndRightClickTeleports() throws Exception {
        TestServer server = start("blocks:\n- world:10,64,-5\n");

        // A right click teleports to the block centre one block up: 10 + 0.5, 64 + 1, -5 + 0.5
        // gives 10.5, 65.0, -4.5.
        server.run("cmd Steve afkrew gui", "click Steve 9 right");
        assertEquals("Location{world=world,x=10.5,y=65.0,z=-4.5}",
                server.console.getServer().getPlayerExact("Steve").getLocation().toString());

        // The menu is reopened, and a left click on slot 9 deletes the only stored plate.
        String out = server.run("tp Steve 0 64 0", "cmd Steve afkrew gui", "click Steve 9 left", "inv Steve");
        assertTrue(out.contains(PREFIX + "AFK плита успешно удалена!"));
        // The rebuilt menu keeps the head but lists no plate.
        assertFalse(out.contains("STONE_PRESSURE_PLATE"), "the menu is rebuilt without it");
        assertTrue(out.contains("4 PLAYER_HEAD"));
        assertFalse(server.read("blocks.yml").contains("world:10,64,-5"));
    }
}

/*
 * Covers an AFK session from start to finish. It checks the start command and message, the
 * hologram above the plate and rewards after a minimum time. It also checks payment on leaving, on
 * quit and on stop, and the rules of one player per plate and one account per IP. Steve and Bob
 * join from different IPs, and every config written has update-check off. PAID pulls the amount
 * out of the payout message so it can be compared with the economy balance.
 */
package me.syvivik.afkrewards;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Jobs 2 to 7 and 14: AFK sessions on the plates, their rewards, payouts and holograms. */
class SessionTest {

    private static final String PLATES = "blocks:\n- world:10,64,-5\n- world:20,64,20\n";
    /**
     * For example, "Время: 3с | Заработано: 10.00 монет" gives group 1 = "10.00".
     */
    private static final Pattern PAID = Pattern.compile("Время: \\d+с \\| Заработано: (\\d+\\.\\d\\d) монет");

    @TempDir
    Path folder;

    /**
     * Names in "without" are plugins the server leaves out, such as Vault or DecentHolograms.
     */
    private TestServer start(String config, String... without) throws Exception {
        TestServer.write(folder, "blocks.yml", PLATES);
        TestServer.write(folder, "config.yml", "update-check: false\n" + config);
        TestServer server = new TestServer(folder, without);
        server.run("join Steve 10.0.0.1", "join Bob 10.0.0.2");
        return server;
    }

    /**
     * When no payout line is found, the assertion fails with the whole output as its message.
     */
    private static String paid(String output) {
        Matcher matcher = PAID.matcher(output);
        assertTrue(matcher.find(), output);
        return matcher.group(1);
    }

    @Test
    void steppingOntoPlateRunsCommandSendsMessageAndShowsHologram() throws Exception {
        // The command is run as Steve with {player} replaced and the leading slash dropped, so it
        // prints afkrew's usage.
        TestServer server = start("afk-command: '/afkrew {player}'\n");
        server.run("op Steve");

        // Steve's feet are in the plate; Bob stands on top of the other one.
        String out = server.run("move Steve 10.5 64 -4.5", "move Bob 20.5 65 20.5", "wait 0.1", "holograms");
        assertTrue(out.contains("[Steve] §8[§6AFK Rewards§8] §7Вы встали на AFK плиту. Начинается начисление наград!"));
        assertTrue(out.contains("[Steve] §8[§6AFK Rewards§8] §7§7Использование: /afkrew [gui|reload]"), "run as Steve, / dropped");
        assertTrue(out.contains("Команда выполнена для игрока Steve: /afkrew Steve"));
        assertTrue(out.contains("[Bob] §8[§6AFK Rewards§8] §7Вы встали на AFK плиту."));
        // The hologram sits 3 blocks above the plate centre, 64 + 3 = 67, and the time may read
        // 0:00 or 0:01 after the 0.1 s wait.
        assertTrue(Pattern.compile("Location\\{world=world,x=10.5,y=67.0,z=-4.5} \\[§6§lAFK Зона, §7Игрок: §fSteve, "
                + "§7Время: §a0:0[01], §7Заработано: §e0.00 монет]").matcher(out).find(), out);
        assertTrue(out.contains("Location{world=world,x=20.5,y=67.0,z=20.5} [§6§lAFK Зона, §7Игрок: §fBob"));
    }

    @Test
    void teleportOntoPlateStartsAtTheNextBlockCheck() throws Exception {
        TestServer server = start("");

        // The teleport alone starts nothing; the session begins when the periodic block check runs
        // within the next 0.8 s.
        assertFalse(server.run("tp Steve 10.5 65 -4.5").contains("Вы встали"));
        assertTrue(server.run("wait 0.8").contains("[Steve] §8[§6AFK Rewards§8] §7Вы встали на AFK плиту."));
    }

    @Test
    void rewardsStartAfterMinimumTimeOncePerInterval() throws Exception {
        // This uses 2.5 per interval, 1 s intervals and a 2 s minimum.
        TestServer server = start("rewards:\n  money-per-interval: 2.5\n  interval-seconds: 1\n  min-time-seconds: 2\n");

        // At 1.5 s the minimum has not passed, so nothing has been earned.
        assertTrue(server.run("move Steve 10.5 64 -4.5", "wait 1.5", "holograms").contains("Заработано: §e0.00 монет"));
        // By about 4.1 s the timer reads 3 to 5 s, and one to three intervals have paid: 2.50,
        // 5.00 or 7.50.
        String hologram = server.run("wait 2.6", "holograms");
        assertTrue(Pattern.compile("Время: §a0:0[3-5], §7Заработано: §e(2\\.50|5\\.00|7\\.50) монет").matcher(hologram).find(),
                hologram);
    }

    @Test
    void leavingThePlatePaysAndRemovesHologram() throws Exception {
        // Only the timing is set here; the amount per interval is the default.
        TestServer server = start("rewards:\n  interval-seconds: 1\n  min-time-seconds: 0\n");

        server.run("move Steve 10.5 64 -4.5", "move Bob 20.5 64 20.5", "wait 2.5");
        String steve = paid(server.run("move Steve 0 64 0"));
        assertTrue(Double.parseDouble(steve) >= 10);
        // The balance prints the deposited double, so "10.00" from the message shows as "Steve:
        // 10.0".
        assertEquals("Steve: " + Double.parseDouble(steve), server.run("balance Steve").trim());

        // Bob is moved without an event: the reward task sees that he has left.
        server.run("tp Bob 0 64 5");
        String bob = paid(server.run("wait 1.5"));
        assertEquals("Bob: " + Double.parseDouble(bob), server.run("balance Bob").trim());
        // Both sessions have ended, so no hologram is left.
        assertEquals("", server.run("holograms"));
    }

    @Test
    void withoutVaultTheSessionEndsUnpaid() throws Exception {
        // Vault is left out, so no economy is found.
        TestServer server = start("rewards:\n  interval-seconds: 1\n  min-time-seconds: 0\n", "Vault");

        String out = server.run("move Steve 10.5 64 -4.5", "wait 2.5", "move Steve 0 64 0");
        assertTrue(Double.parseDouble(paid(out)) >= 10);
        // The payout message still shows the amount, but a warning says no money can be given.
        assertTrue(out.contains("Экономика не доступна, деньги не могут быть выданы игроку Steve"));
        assertEquals("", server.run("holograms"));
    }

    @Test
    void onePlayerPerPlateAndOneAccountPerIp() throws Exception {
        TestServer server = start("");
        // Alex shares Steve's IP, 10.0.0.1.
        server.run("join Alex 10.0.0.1");

        String out = server.run("move Steve 10.5 64 -4.5");
        // When Steve starts, the other online account on his IP is warned, and Bob on another IP
        // is not.
        assertTrue(out.contains("[Alex] §8[§6AFK Rewards§8] §7Внимание! У вас есть твинк аккаунты, которые находятся в AFK зоне."));
        assertFalse(out.contains("[Bob] §8[§6AFK Rewards§8] §7Внимание!"), "another IP is not warned");
        // A second player on an occupied plate is refused.
        assertTrue(server.run("move Bob 10.5 64 -4.5").contains("[Bob] §8[§6AFK Rewards§8] §7На этой плите уже стоит другой игрок!"));
        out = server.run("move Alex 20.5 64 20.5");
        // Alex is refused a session of his own because an account on his IP is already AFK.
        assertTrue(out.contains("[Alex] §8[§6AFK Rewards§8] §7У вас есть альтернативный аккаунт (твинк) на AFK плите."));
        assertFalse(out.contains("[Alex] §8[§6AFK Rewards§8] §7Вы встали"));
    }

    @Test
    void quitPaysTheSession() throws Exception {
        TestServer server = start("rewards:\n  interval-seconds: 1\n  min-time-seconds: 0\n");

        // Quitting pays the session just as stepping off does.
        String steve = paid(server.run("move Steve 10.5 64 -4.5", "wait 2.5", "quit Steve"));
        assertTrue(Double.parseDouble(steve) >= 10);
        assertEquals("Steve: " + Double.parseDouble(steve), server.run("balance Steve").trim());
    }

    @Test
    void stopPaysEverySessionAndSavesPlates() throws Exception {
        TestServer server = start("rewards:\n  interval-seconds: 1\n  min-time-seconds: 0\n");
        // blocks.yml is emptied while the server runs, so the plates found after stop must have
        // been written from memory.
        TestServer.write(folder, "blocks.yml", "blocks: []\n");

        String out = server.run("move Steve 10.5 64 -4.5", "move Bob 20.5 64 20.5", "wait 2.5", "stop");
        assertTrue(out.contains("[Steve] §8[§6AFK Rewards§8] §7Вы покинули AFK плиту."));
        assertTrue(out.contains("[Bob] §8[§6AFK Rewards§8] §7Вы покинули AFK плиту."));
        assertTrue(out.contains("AFK Rewards выключен."));
        assertEquals("Steve: " + Double.parseDouble(paid(out)), server.run("balance Steve").trim());
        // substring(5) drops the "Bob: " prefix.
        assertTrue(Double.parseDouble(server.run("balance Bob").substring(5)) >= 10);
        assertEquals("", server.run("holograms"));
        String blocks = server.read("blocks.yml");
        assertTrue(blocks.contains("world:10,64,-5") && blocks.contains("world:20,64,20"), blocks);
    }
}

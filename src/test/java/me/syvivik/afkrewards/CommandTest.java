/*
 * Boots a full test server through console lines and checks afkrew reload, tab completion and the
 * update check from end to end. Each test writes plugin files into a temporary folder before the
 * server boots. The update test serves version text from a local HTTP server and polls the log,
 * because the check logs from another thread.
 */
package me.syvivik.afkrewards;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.concurrent.atomic.AtomicInteger;

import com.sun.net.httpserver.HttpServer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Jobs 11, 12 and 15: reload, tab completion and the update check. */
class CommandTest {

    @TempDir
    Path folder;

    @Test
    void reloadRereadsConfigAndRebuildsHolograms() throws Exception {
        // There are two plates, so Steve can hold one while Alex steps onto the other after the
        // reload.
        TestServer.write(folder, "blocks.yml", "blocks:\n- world:10,64,-5\n- world:20,64,20\n");
        TestServer.write(folder, "config.yml", "update-check: false\n");
        TestServer server = new TestServer(folder);
        // Steve is made op to pass the admin check, and his move starts a session so that a
        // hologram exists to be rebuilt.
        server.run("join Steve 10.0.0.1", "join Alex 10.0.0.2", "op Steve", "move Steve 10.5 64 -4.5");

        // The file is rewritten while the server runs; nothing changes until reload reads it
        // again.
        TestServer.write(folder, "config.yml", "update-check: false\nhologram:\n  lines: ['&bНовая строка {player}']\n"
                + "messages:\n  afk-started: 'Поехали!'\n  config-reloaded: 'Перечитано!'\n");
        // Alex is not op, so his reload is refused with the default no-permission text.
        assertTrue(server.run("cmd Alex afkrew reload").contains("[Alex] §8[§6AFK Rewards§8] §7У вас нет прав"));
        assertTrue(server.run("cmd Steve afkrew reload").contains("[Steve] §8[§6AFK Rewards§8] §7Перечитано!"));
        // Both the new hologram line and the session-start message at the next step come from the
        // file read on reload.
        assertTrue(server.run("holograms").contains("[§bНовая строка Steve]"));
        assertTrue(server.run("move Alex 20.5 64 20.5").contains("[Alex] §8[§6AFK Rewards§8] §7Поехали!"));
    }

    @Test
    void tabOffersTheSubCommandsThatMatchAndAreAllowed() throws Exception {
        TestServer server = new TestServer(folder);
        server.run("join Steve 10.0.0.1", "join Alex 10.0.0.2", "op Steve");

        // A trailing space gives an empty first argument, and every sub-command starts with it.
        assertEquals("[gui, reload]", server.run("tab Steve afkrew ").trim());
        // "afkr" is an alias, and "RE" is lower-cased before matching, so only reload fits.
        assertEquals("[reload]", server.run("tab Steve afkr RE").trim());
        assertEquals("[]", server.run("tab Steve afkrew x").trim());
        // A second argument gets no completions at all.
        assertEquals("[]", server.run("tab Steve afkrew gui ").trim());
        // Alex lacks the use node, so he is offered nothing.
        assertEquals("[]", server.run("tab Alex afkrew ").trim());
    }

    @Test
    void updateCheckAsksTheConfiguredAddressOffTheMainThread() throws Exception {
        AtomicInteger requests = new AtomicInteger();
        // The value sits in an array so the handler lambda can read a value the test changes
        // between boots.
        String[] latest = {"2.0"};
        // Port 0 lets the system pick a free port, which is read back through getAddress for the
        // URL.
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/version", exchange -> {
            requests.incrementAndGet();
            byte[] body = latest[0].getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        http.start();
        try {
            String url = "update-url: 'http://127.0.0.1:" + http.getAddress().getPort() + "/version'\n";
            TestServer.write(folder, "config.yml", url);
            // Each new TestServer boots the plugin again, which runs the check against the same
            // address.
            assertTrue(awaitLog(new TestServer(folder), "WARNING: Доступна новая версия AFK Rewards: 2.0 (текущая: 1.0)"));

            latest[0] = "1.0";
            assertTrue(awaitLog(new TestServer(folder), "Вы используете последнюю версию плагина (1.0)"));

            TestServer.write(folder, "config.yml", "update-check: false\n" + url);
            // With update-check false no request is made, so three boots give only the two
            // requests counted below.
            assertFalse(awaitLog(new TestServer(folder), "верси"));
            assertEquals(2, requests.get());
        } finally {
            http.stop(0);
        }
    }

    /**
     * Polls through up to 40 rounds of "wait 0.05", about two seconds of server time, since the
     * message arrives from an async task.
     */
    private static boolean awaitLog(TestServer server, String text) throws InterruptedException {
        StringBuilder log = new StringBuilder();
        for (int i = 0; i < 40 && log.indexOf(text) < 0; i++) {
            log.append(server.run("wait 0.05"));
        }
        return log.indexOf(text) >= 0;
    }
}

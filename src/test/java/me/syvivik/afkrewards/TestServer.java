package me.syvivik.afkrewards;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import stub.Console;

/**
 * Boots the stand-in server in a folder and enables AFK Rewards from the test class path through
 * the server's own plug-in loading; lines are the console lines of the README.
 */
final class TestServer {

    final Console console;
    final Afkrewards plugin;
    private final Path folder;
    private final ByteArrayOutputStream output = new ByteArrayOutputStream();
    /**
     * Length of the output already returned, so run yields only new text.
     */
    private int taken;

    TestServer(Path folder, String... without) throws IOException {
        this.folder = folder;
        // without names plug-ins the server starts without, such as "Vault" or "DecentHolograms".
        console = new Console(folder.toFile(), new PrintStream(output, true, StandardCharsets.UTF_8), List.of(without));
        // Loaded from the test class path, so the plug-in under test is the compiled main code.
        plugin = (Afkrewards) console.getServer().loadPlugin(getClass().getClassLoader());
    }

    /** Writes a data file of the plug-in before the server starts, such as config.yml. */
    static void write(Path folder, String file, String text) throws IOException {
        // createDirectories does not fail when the folder exists, so this can run before each
        // start.
        Files.createDirectories(folder.resolve("plugins/AFKRewards"));
        Files.writeString(folder.resolve("plugins/AFKRewards/" + file), text);
    }

    String read(String file) throws IOException {
        return Files.readString(folder.resolve("plugins/AFKRewards/" + file));
    }

    /** Runs the lines and returns what the server printed since the last call. */
    String run(String... lines) throws InterruptedException {
        for (String line : lines) {
            console.line(line);
        }
        String all = output.toString(StandardCharsets.UTF_8);
        // A run with no lines still returns what was printed since the last call, such as the
        // start log.
        String fresh = all.substring(taken);
        taken = all.length();
        return fresh;
    }
}

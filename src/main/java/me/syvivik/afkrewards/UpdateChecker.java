/*
 * Compares the plugin.yml version with a version string fetched from update-url, and only when
 * update-check is on. The config and version are read on the calling thread. The fetch and the
 * logging run in an async task.
 */
package me.syvivik.afkrewards;

import java.io.InputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;

import org.bukkit.Bukkit;

/**
 * Reads the latest version as plain text from update-url, off the main thread, and compares it
 * with the version in plugin.yml.
 */
public class UpdateChecker {

    private final Afkrewards plugin;

    public UpdateChecker(Afkrewards plugin) {
        this.plugin = plugin;
    }

    public void checkAsync() {
        Config config = plugin.getConfigManager();
        if (!config.isUpdateCheck()) {
            return;
        }
        String currentVersion = plugin.getDescription().getVersion();
        String updateUrl = config.getUpdateUrl();

        Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {
            // An empty update-url is only logged as a warning, and no request is made.
            if (updateUrl.isEmpty()) {
                plugin.getLogger().warning("Не удалось проверить обновления: update-url не задан");
                return;
            }
            try (InputStream in = URI.create(updateUrl).toURL().openStream()) {
                // The body is trimmed, so a reply of "1.0" followed by a newline still equals
                // version 1.0; any other text is reported as a new version.
                String latestVersion = new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
                if (latestVersion.equals(currentVersion)) {
                    plugin.getLogger().info("Вы используете последнюю версию плагина (" + currentVersion + ")");
                } else {
                    plugin.getLogger().warning("Доступна новая версия AFK Rewards: " + latestVersion
                            + " (текущая: " + currentVersion + ")");
                }
            } catch (Exception e) {
                // Every failure ends here with a warning, from a malformed URL to a refused
                // connection or a read error.
                plugin.getLogger().warning("Не удалось проверить обновления: " + e.getMessage());
            }
        });
    }
}

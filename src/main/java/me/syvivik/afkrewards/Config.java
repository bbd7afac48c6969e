/*
 * Loads config.yml into cached typed fields, with a built-in default for every key, and exposes
 * them through getters. Message strings and hologram lines are converted from &-codes to § colour
 * codes once at load time, so getters return text ready to send. The currency symbol and
 * permission nodes are kept raw. Calling load again re-reads the file from disk and replaces every
 * cached value.
 */
package me.syvivik.afkrewards;

import java.util.List;

import org.bukkit.configuration.file.FileConfiguration;

public class Config {

    private final Afkrewards plugin;
    /**
     * Reassigned by each load, so getBlockOccupied reads from the configuration loaded most
     * recently.
     */
    private FileConfiguration config;

    // Настройки
    private boolean updateCheck;
    private String updateUrl;
    private String afkCommand;
    private double moneyPerInterval;
    private int intervalSeconds;
    private int minTimeSeconds;
    private boolean hologramEnabled;
    private double hologramHeight;
    private int hologramUpdateInterval; // в тиках
    private List<String> hologramLines;
    private String prefix;
    private String afkStarted;
    private String afkStopped;
    private String duplicateIp;
    private String twinOnline;
    private String configReloaded;
    private String noPermission;
    private String invalidLocation;
    private String blockAlreadyAfk;
    private String blockAdded;
    private String blockRemoved;
    private String blockNotFound;
    private String currencySymbol;
    private String permUse;
    private String permAdmin;
    private String permGui;

    public Config(Afkrewards plugin) {
        this.plugin = plugin;
        load();
    }

    public void load() {
        // Writes the bundled default config.yml only if none exists; reloadConfig then drops the
        // in-memory copy and reads the file again, so edits made on disk are picked up.
        plugin.saveDefaultConfig();
        plugin.reloadConfig();
        this.config = plugin.getConfig();

        // The second argument of each getter is the fallback used when the key is absent.
        updateCheck = config.getBoolean("update-check", true);
        updateUrl = config.getString("update-url", "");
        afkCommand = config.getString("afk-command", "cmi afk");

        // Defaults when the rewards section is missing: 10.0 per interval, a 60-second interval
        // and a 30-second minimum.
        moneyPerInterval = config.getDouble("rewards.money-per-interval", 10.0);
        intervalSeconds = config.getInt("rewards.interval-seconds", 60);
        minTimeSeconds = config.getInt("rewards.min-time-seconds", 30);

        hologramEnabled = config.getBoolean("hologram.enabled", true);
        hologramHeight = config.getDouble("hologram.height", 3.0);
        // Measured in ticks; the default of 20 is one second at the normal 20 ticks per second.
        hologramUpdateInterval = config.getInt("hologram.update-interval-ticks", 20);
        List<String> defaultLines = java.util.Arrays.asList(
            "&6&lAFK Зона",
            "&7Игрок: &f{player}",
            "&7Время: &a{time}",
            "&7Заработано: &e{money} {currency}"
        );
        // Bukkit returns an empty list for a missing key, so an absent hologram.lines and an empty
        // one both fall back to the four default lines.
        hologramLines = config.getStringList("hologram.lines");
        if (hologramLines == null || hologramLines.isEmpty()) {
            hologramLines = defaultLines;
        }
        // Builds a new colourised list; for example, "&7Время: &a{time}" becomes "§7Время:
        // §a{time}" and the placeholder is left untouched.
        hologramLines = hologramLines.stream()
                .map(this::colorize)
                .collect(java.util.stream.Collectors.toList());

        // Сообщения
        prefix = colorize(config.getString("messages.prefix", "&8[&6AFK Rewards&8] &7"));
        afkStarted = colorize(config.getString("messages.afk-started", "Вы встали на AFK плиту. Начинается начисление наград!"));
        afkStopped = colorize(config.getString("messages.afk-stopped", "Вы покинули AFK плиту. Время: {time} | Заработано: {money} {currency}"));
        duplicateIp = colorize(config.getString("messages.duplicate-ip", "У вас есть альтернативный аккаунт (твинк) на AFK плите. Только один уникальный игрок может находится в AFK зоне одновременно!"));
        twinOnline = colorize(config.getString("messages.twin-online", "Внимание! У вас есть твинк аккаунты, которые находятся в AFK зоне."));
        configReloaded = colorize(config.getString("messages.config-reloaded", "Конфигурация успешно перезагружена!"));
        noPermission = colorize(config.getString("messages.no-permission", "У вас нет прав на использование этой команды!"));
        invalidLocation = colorize(config.getString("messages.invalid-location", "Неверное расположение!"));
        blockAlreadyAfk = colorize(config.getString("messages.block-already-afk", "Эта плита уже является AFK плитой!"));
        blockAdded = colorize(config.getString("messages.block-added", "AFK плита успешно добавлена!"));
        blockRemoved = colorize(config.getString("messages.block-removed", "AFK плита успешно удалена!"));
        blockNotFound = colorize(config.getString("messages.block-not-found", "AFK плита не найдена!"));

        currencySymbol = config.getString("messages.currency-symbol", "монет");

        // Permission node names are used exactly as configured; BlockSelectionManager, for
        // example, checks permAdmin before it adds a block.
        permUse = config.getString("permissions.use", "afkrewards.use");
        permAdmin = config.getString("permissions.admin", "afkrewards.admin");
        permGui = config.getString("permissions.gui", "afkrewards.gui");
    }

    /**
     * Replaces every ampersand, not only those before a valid colour code, so a literal & in a
     * message also becomes §; null yields an empty string.
     */
    private String colorize(String text) {
        if (text == null) return "";
        return text.replace('&', '§');
    }

    // Геттеры
    public boolean isUpdateCheck() { return updateCheck; }
    public String getUpdateUrl() { return updateUrl; }
    public String getAfkCommand() { return afkCommand; }
    public double getMoneyPerInterval() { return moneyPerInterval; }
    public int getIntervalSeconds() { return intervalSeconds; }
    public int getMinTimeSeconds() { return minTimeSeconds; }
    public boolean isHologramEnabled() { return hologramEnabled; }
    public double getHologramHeight() { return hologramHeight; }
    public int getHologramUpdateInterval() { return hologramUpdateInterval; }
    public List<String> getHologramLines() { return hologramLines; }
    /**
     * Unlike the other message getters, it reads and colourises the key on every call instead of
     * returning a value cached by load.
     */
    public String getBlockOccupied() {
        return colorize(config.getString("messages.block-occupied", "На этой плите уже стоит другой игрок!"));
    }
    public String getPrefix() { return prefix; }
    public String getAfkStarted() { return afkStarted; }
    public String getAfkStopped() { return afkStopped; }
    public String getDuplicateIp() { return duplicateIp; }
    public String getTwinOnline() { return twinOnline; }
    public String getConfigReloaded() { return configReloaded; }
    public String getNoPermission() { return noPermission; }
    public String getInvalidLocation() { return invalidLocation; }
    public String getBlockAlreadyAfk() { return blockAlreadyAfk; }
    public String getBlockAdded() { return blockAdded; }
    public String getBlockRemoved() { return blockRemoved; }
    public String getBlockNotFound() { return blockNotFound; }
    public String getCurrencySymbol() { return currencySymbol; }
    public String getPermUse() { return permUse; }
    public String getPermAdmin() { return permAdmin; }
    public String getPermGui() { return permGui; }
}

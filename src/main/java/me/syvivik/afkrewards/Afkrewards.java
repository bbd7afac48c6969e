/*
 * Bootstraps the plugin: it loads the configuration, stops early if DecentHolograms is absent,
 * then builds the managers, which later reach each other through this class's getters. It
 * registers the /afkrew command directly in the server's command map, creates the event listener,
 * and starts bStats metrics if available and an update check. Managers are built in a fixed order
 * because constructors fetch earlier ones. onDisable shuts down the AFK manager and clears
 * holograms, and copes with a startup that stopped partway.
 */
package me.syvivik.afkrewards;

import java.util.List;

import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.java.JavaPlugin;

public final class Afkrewards extends JavaPlugin {

    /**
     * Passed as the second argument to the bStats Metrics constructor, which is loaded by
     * reflection below.
     */
    private static final int BSTATS_PLUGIN_ID = 30129;

    private Config config;
    private AFKManager afkManager;
    private HologramManager hologramManager;
    private EconomyManager economyManager;
    private GUI gui;
    private BlockSelectionManager blockSelectionManager;

    @Override
    public void onEnable() {
        // Инициализация конфигурации
        config = new Config(this);

        // Проверка зависимостей
        if (getServer().getPluginManager().getPlugin("DecentHolograms") == null) {
            getLogger().severe("DecentHolograms не найден! Плагин будет отключен.");
            // Disabling here runs onDisable while every manager field is still null, which is why
            // onDisable null-checks them.
            getServer().getPluginManager().disablePlugin(this);
            return;
        }

        // Инициализация менеджеров
        economyManager = new EconomyManager(this);
        afkManager = new AFKManager(this);
        hologramManager = new HologramManager(this);
        gui = new GUI(this);
        // Must come after Config and the AFK manager, because its constructor stores both
        // references; built earlier it would hold null.
        blockSelectionManager = new BlockSelectionManager(this);

        // Регистрация команд
        AFKRewardsCommand commandHandler = new AFKRewardsCommand(this);

        // Регистрация команды через CommandMap
        try {
            // Exceptions from the map lookup or registration are caught below, so a failed
            // registration only logs, and the rest of startup continues.
            org.bukkit.command.CommandMap commandMap = getServer().getCommandMap();
            
            // Создаем новую команду для /afkrew
            org.bukkit.command.Command afkrewCommand = new org.bukkit.command.Command("afkrew", 
                    "Главная команда плагина AFK Rewards", 
                    "/afkrew [gui|reload]", 
                    java.util.Arrays.asList("afkrewards", "afkr")) {
                @Override
                public boolean execute(org.bukkit.command.CommandSender sender, String commandLabel, String[] args) {
                    // Delegates to the shared handler and passes this anonymous Command instance
                    // as the command object.
                    return commandHandler.onCommand(sender, this, commandLabel, args);
                }
                
                @Override
                public List<String> tabComplete(org.bukkit.command.CommandSender sender, String alias, String[] args) throws IllegalArgumentException {
                    return commandHandler.onTabComplete(sender, this, alias, args);
                }
            };
            
            // Регистрируем команду
            commandMap.register("afkrewards", afkrewCommand);
            getLogger().info("Команда /afkrew успешно зарегистрирована");
        } catch (Exception e) {
            getLogger().severe("Ошибка при регистрации команды: " + e.getMessage());
            e.printStackTrace();
        }

        // Регистрация событий
        new AFKListener(this);

        // Регистрируем уже онлайн-игроков
        for (Player p : getServer().getOnlinePlayers()) {
            // Players already online when the plugin enables get no join event, so each is passed
            // to registerPlayerIP here.
            afkManager.registerPlayerIP(p);
        }

        // bStats (безопасно, если класс недоступен)
        try {
            Class<?> metricsClass = Class.forName("me.syvivik.afkrewards.bstats.bukkit.Metrics");
            // Loaded by name, so a missing Metrics class throws ClassNotFoundException or a
            // linkage error; both are caught as Throwable and logged only at fine level.
            metricsClass.getConstructor(Plugin.class, int.class).newInstance(this, BSTATS_PLUGIN_ID);
        } catch (Throwable t) {
            getLogger().fine("bStats не загружен: " + t.getMessage());
        }

        // Проверка обновлений
        new UpdateChecker(this).checkAsync();

        getLogger().info("AFK Rewards успешно загружен!");
    }

    @Override
    public void onDisable() {
        // Останавливаем AFK менеджер и удаляем голограммы
        if (afkManager != null) {
            afkManager.shutdown();
        }
        if (hologramManager != null) {
            hologramManager.clearAll();
        }
        getLogger().info("AFK Rewards выключен.");
    }

    public Config getConfigManager() {
        return config;
    }

    public AFKManager getAFKManager() {
        return afkManager;
    }

    public HologramManager getHologramManager() {
        return hologramManager;
    }

    public Object getEconomy() {
        // Returns the raw Vault provider as an Object, or null when Vault, its Economy API or a
        // registered provider is missing; callers must check for null and cast it themselves.
        return economyManager != null && economyManager.isEnabled() ? economyManager.getEconomy() : null;
    }

    public GUI getGUI() {
        return gui;
    }

    public BlockSelectionManager getBlockSelectionManager() {
        return blockSelectionManager;
    }
}

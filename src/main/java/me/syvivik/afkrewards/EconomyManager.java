/*
 * Connects to a Vault economy provider through reflection, so the provider is held only as an
 * Object and no Vault types appear in this code. setupEconomy runs once, from the constructor. A
 * missing plugin, class or provider, or a failing call, leaves economy null, and isEnabled reports
 * that. There is no retry, so only a provider registered by the time the constructor runs is
 * found.
 */
package me.syvivik.afkrewards;

import org.bukkit.Bukkit;
import org.bukkit.plugin.RegisteredServiceProvider;

public class EconomyManager {

    private final Afkrewards plugin;
    private Object economy; // Тип Economy будет определён в рантайме

    public EconomyManager(Afkrewards plugin) {
        this.plugin = plugin;
        setupEconomy();
    }

    private void setupEconomy() {
        try {
            // Проверяем, включен ли плагин Vault
            org.bukkit.plugin.Plugin vaultPlugin = Bukkit.getServer().getPluginManager()
                    .getPlugin("Vault");
            
            // A Vault plugin that is present but disabled is treated the same as no Vault.
            if (vaultPlugin == null || !vaultPlugin.isEnabled()) {
                plugin.getLogger().info("Vault не найден или не включен, экономика отключена.");
                return;
            }
            
            plugin.getLogger().info("Vault найден, пытаемся подключить экономику...");
            
            // Пытаемся загрузить класс Vault
            Class<?> economyClass;
            try {
                // Loads the Economy interface through Vault's own class loader; the Class.forName
                // fallback uses the same loader but also initialises the class, and a second
                // ClassNotFoundException reaches the outer catch.
                economyClass = vaultPlugin.getClass().getClassLoader().loadClass(
                        "net.milkbowl.vault.economy.Economy");
            } catch (ClassNotFoundException e) {
                // Пробуем альтернативный способ загрузки
                economyClass = Class.forName("net.milkbowl.vault.economy.Economy", true, 
                        vaultPlugin.getClass().getClassLoader());
            }
            
            // Получаем провайдер услуги
            RegisteredServiceProvider<?> rsp = Bukkit.getServer().getServicesManager()
                    .getRegistration(economyClass);
            
            if (rsp == null) {
                plugin.getLogger().warning("Экономика не найдена в ServicesManager. " +
                        "Возможно, плагин экономики не зарегистрирован.");
                economy = null;
                return;
            }
            
            economy = rsp.getProvider();
            
            if (economy == null) {
                plugin.getLogger().warning("Провайдер экономики вернул null.");
                return;
            }
            
            // Проверяем, что экономика работает
            Object economyName = economyClass.getMethod("getName").invoke(economy);
            // The reflective getName call above only feeds this log line; if it throws, the
            // generic catch clears economy even though a provider was found.
            plugin.getLogger().info("Экономика успешно подключена: " + economyName);
            
        } catch (ClassNotFoundException e) {
            plugin.getLogger().warning("Vault API не найден: " + e.getMessage());
            economy = null;
        } catch (Exception e) {
            plugin.getLogger().warning("Ошибка при подключении экономики: " + e.getMessage());
            e.printStackTrace();
            economy = null;
        }
    }

    public Object getEconomy() {
        return economy;
    }

    public boolean isEnabled() {
        return economy != null;
    }
}

/*
 * Keeps one DecentHolograms hologram per AFK player above that player's AFK block, reaching the
 * DecentHolograms API only through reflection, with DHAPI loaded by the DecentHolograms plugin's
 * class loader. createHologram builds the hologram through DHAPI.createHologram and writes initial
 * lines. updateHologram rewrites them with the player's elapsed seconds and earned money, and
 * removeHologram and clearAll delete holograms. The holograms map, keyed by player UUID, is the
 * only record of what has been created, so a new hologram for a player first removes the earlier
 * one. Line text comes from config templates whose placeholders are filled in updateHologramLines.
 */
package me.syvivik.afkrewards;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

public class HologramManager {
    private final Afkrewards plugin;
    /**
     * Not final because reloadConfig replaces it with the plugin's current Config.
     */
    private Config config;
    /**
     * Values are DecentHolograms hologram instances held as Object; isEnabled, getPage and delete
     * are called on them reflectively.
     */
    private final Map<UUID, Object> holograms; // Используем Object для хранения голограммы (через рефлексию)
    /**
     * Kept in step with holograms: written on successful creation and removed in removeHologram.
     */
    private final Map<UUID, Location> hologramLocations;

    public HologramManager(Afkrewards plugin) {
        this.plugin = plugin;
        this.config = plugin.getConfigManager();
        this.holograms = new HashMap<>();
        this.hologramLocations = new HashMap<>();
    }

    public void reloadConfig() {
        this.config = plugin.getConfigManager();
        // Обновляем все активные голограммы при перезагрузке конфига
        for (Map.Entry<UUID, Object> entry : new HashMap<>(holograms).entrySet()) {
            UUID playerId = entry.getKey();
            Player player = Bukkit.getPlayer(playerId);
            if (player != null && plugin.getAFKManager().isPlayerInAFK(player)) {
                AFKPlayerData data = plugin.getAFKManager().getPlayerData(player);
                if (data != null) {
                    removeHologram(player);
                    createHologram(player, data.getAfkBlock());
                }
            }
        }
    }

    public void createHologram(Player player, AFKBlock afkBlock) {
        if (holograms.containsKey(player.getUniqueId())) {
            removeHologram(player);
        }

        try {
            Location blockLoc = afkBlock.getLocation();
            // Позиция над блоком (в центре блока + настроенная высота)
            Location hologramLoc = blockLoc.clone().add(0.5, config.getHologramHeight(), 0.5);
            
            // Создаем уникальное имя для голограммы
            String hologramId = "afkrewards_" + player.getUniqueId().toString().replace("-", "");
            
            // Используем рефлексию для работы с DecentHolograms API
            Plugin decentHologramsPlugin = Bukkit.getPluginManager().getPlugin("DecentHolograms");
            // Returning here leaves no map entry, so later updateHologram calls for this player do
            // nothing.
            if (decentHologramsPlugin == null || !decentHologramsPlugin.isEnabled()) {
                plugin.getLogger().severe("DecentHolograms плагин не найден или не включен!");
                return;
            }
            
            // Получаем класс DHAPI через ClassLoader плагина
            Class<?> dhapiClass;
            // If both lookups fail, the second ClassNotFoundException reaches the outer catch and
            // is logged as a missing API.
            try {
                dhapiClass = decentHologramsPlugin.getClass().getClassLoader()
                        .loadClass("eu.decentsoftware.holograms.api.DHAPI");
            } catch (ClassNotFoundException e) {
                // Пробуем через Class.forName с тем же ClassLoader
                dhapiClass = Class.forName("eu.decentsoftware.holograms.api.DHAPI", true, 
                        decentHologramsPlugin.getClass().getClassLoader());
            }
            
            // Создаем голограмму с пустыми строками (они будут заполнены ниже)
            Object hologram = dhapiClass.getMethod("createHologram", String.class, Location.class)
                    .invoke(null, hologramId, hologramLoc);
            
            if (hologram != null) {
                // Обновляем строки с текущими данными
                updateHologramLines(hologram, player, 0, 0.0);
                
                holograms.put(player.getUniqueId(), hologram);
                hologramLocations.put(player.getUniqueId(), hologramLoc);
                plugin.getLogger().info("Голограмма создана для игрока " + player.getName() + " на блоке " + blockLoc.toString());
            } else {
                plugin.getLogger().warning("Не удалось создать голограмму для игрока " + player.getName() + " - вернулся null");
            }
        } catch (ClassNotFoundException e) {
            plugin.getLogger().severe("DecentHolograms API не найден! Класс не может быть загружен: " + e.getMessage());
            e.printStackTrace();
        } catch (Exception e) {
            plugin.getLogger().warning("Ошибка при создании голограммы для " + player.getName() + ": " + e.getMessage());
            e.printStackTrace();
        }
    }

    public void updateHologram(Player player, AFKPlayerData data) {
        Object hologram = holograms.get(player.getUniqueId());
        if (hologram != null) {
            try {
                // Проверяем, включена ли голограмма
                boolean enabled = (boolean) hologram.getClass().getMethod("isEnabled").invoke(hologram);
                if (enabled) {
                    // Обновляем строки голограммы
                    if (plugin.getAFKManager().isPlayerInAFK(player)) {
                        updateHologramLines(hologram, player, data.getSecondsOnBlock(), data.getTotalMoney());
                    }
                }
            } catch (Exception e) {
                // Ошибка игнорируется
            }
        }
    }

    /**
     * Обновляет строки голограммы
     */
    private void updateHologramLines(Object hologram, Player player, int seconds, double money) {
        try {
            String timeFormatted = formatTime(seconds);
            // Two decimals in the default locale, e.g. 3.5 becomes "3.50".
            String moneyFormatted = String.format("%.2f", money);
            String currencySymbol = config.getCurrencySymbol();
            
            // Получаем строки из конфига и заменяем плейсхолдеры
            List<String> templateLines = config.getHologramLines();
            String[] lines = new String[templateLines.size()];
            // Each template line has all four placeholders replaced, e.g. "{time} -
            // {money}{currency}" with 125 seconds, 3.5 and "$" becomes "2:05 - 3.50$".
            for (int i = 0; i < templateLines.size(); i++) {
                String line = templateLines.get(i);
                line = line.replace("{player}", player.getName());
                line = line.replace("{time}", timeFormatted);
                line = line.replace("{money}", moneyFormatted);
                line = line.replace("{currency}", currencySymbol);
                lines[i] = line;
            }
            
            // Используем рефлексию для обновления строк голограммы через DHAPI
            Plugin dhPlugin = Bukkit.getPluginManager().getPlugin("DecentHolograms");
            if (dhPlugin == null) return;
            
            Class<?> hologramClass = hologram.getClass();
            
            // Пробуем получить страницу 0 и обновить её
            try {
                // Получаем первую страницу голограммы
                Object page = hologramClass.getMethod("getPage", int.class).invoke(hologram, 0);
                Class<?> pageClass = page.getClass();
                
                // Удаляем все существующие строки
                pageClass.getMethod("clear").invoke(page);
                
                // Добавляем новые строки
                for (String line : lines) {
                    pageClass.getMethod("addLine", String.class).invoke(page, line);
                }
                
            } catch (Exception e1) {
                // Если не получилось через страницу, пробуем через DHAPI.setHologramLines
                try {
                    Class<?> dhapiClass = dhPlugin.getClass().getClassLoader()
                            .loadClass("eu.decentsoftware.holograms.api.DHAPI");
                    
                    // Пробуем сигнатуру с List
                    List<String> linesList = Arrays.asList(lines);
                    try {
                        // The List signature is tried first; only a NoSuchMethodException moves on
                        // to the String[] signature.
                        dhapiClass.getMethod("setHologramLines", hologramClass, List.class)
                                .invoke(null, hologram, linesList);
                    } catch (NoSuchMethodException e2) {
                        // Пробуем сигнатуру с массивом строк
                        dhapiClass.getMethod("setHologramLines", hologramClass, String[].class)
                                .invoke(null, hologram, (Object) lines);
                    }
                } catch (Exception e2) {
                    // Если всё не получилось, просто логируем (не критично)
                    plugin.getLogger().warning("Не удалось обновить голограмму для " + player.getName() + 
                            ". Попробуйте перезайти на блок.");
                }
            }
        } catch (Exception e) {
            // Тихая ошибка
        }
    }

    /**
     * Drops leading zero units, e.g. 3725 gives "1:02:05", 125 gives "2:05" and 45 gives "0:45".
     */
    private String formatTime(int seconds) {
        int hours = seconds / 3600;
        int minutes = (seconds % 3600) / 60;
        int secs = seconds % 60;

        if (hours > 0) {
            return String.format("%d:%02d:%02d", hours, minutes, secs);
        } else if (minutes > 0) {
            return String.format("%d:%02d", minutes, secs);
        } else {
            return String.format("0:%02d", secs);
        }
    }

    public void removeHologram(Player player) {
        // Both map entries are removed before deletion, so a failed delete still leaves the player
        // without a tracked hologram.
        Object hologram = holograms.remove(player.getUniqueId());
        hologramLocations.remove(player.getUniqueId());
        if (hologram != null) {
            try {
                // Удаляем голограмму через рефлексию
                hologram.getClass().getMethod("delete").invoke(hologram);
            } catch (Exception e) {
                plugin.getLogger().warning("Ошибка при удалении голограммы: " + e.getMessage());
            }
        }
    }

    /**
     * Deletes every tracked hologram, logging each failure without stopping, and empties the map
     * only after the loop so iteration is not disturbed.
     */
    public void clearAll() {
        for (Object hologram : holograms.values()) {
            if (hologram != null) {
                try {
                    hologram.getClass().getMethod("delete").invoke(hologram);
                } catch (Exception e) {
                    plugin.getLogger().warning("Ошибка при удалении голограммы: " + e.getMessage());
                }
            }
        }
        holograms.clear();
    }
}

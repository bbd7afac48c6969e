/*
 * Keeps the set of reward plates, the live sessions and a two-way index between player names and
 * IP addresses, and runs three repeating tasks on the main thread. Plates are loaded from and
 * written back to blocks.yml. Sessions start through startAFK, called by the move listener and by
 * the half-second block check, and end through stopAFK, which pays the sum through an economy
 * object reached by reflection. Each second the reward task ends sessions whose player left the
 * plate or shares an IP with another active account, and adds money once the minimum time and
 * interval have passed. The IP index is filled by join and quit events.
 */
package me.syvivik.afkrewards;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

public class AFKManager {
    
    private final Afkrewards plugin;
    private final Config config;
    private final Set<AFKBlock> afkBlocks;
    /**
     * At most one session per Player object; a plate counts as occupied only while some entry here
     * references it. The concurrent map lets the reward task call stopAFK, which removes entries,
     * while iterating it.
     */
    private final Map<Player, AFKPlayerData> activePlayers;
    private final Map<String, String> playerIps; // player name -> IP
    /**
     * Kept in step with playerIps: each name in a set maps back to that IP, and a set is removed
     * once empty.
     */
    private final Map<String, Set<String>> ipPlayers; // IP -> player names
    
    private File blocksFile;
    /**
     * Null until loadBlocks runs; saveBlocks does nothing before then.
     */
    private FileConfiguration blocksConfig;
    
    public AFKManager(Afkrewards plugin) {
        this.plugin = plugin;
        this.config = plugin.getConfigManager();
        this.afkBlocks = ConcurrentHashMap.newKeySet();
        this.activePlayers = new ConcurrentHashMap<>();
        this.playerIps = new ConcurrentHashMap<>();
        this.ipPlayers = new ConcurrentHashMap<>();
        
        // Plates load before the tasks start; all three tasks begin on the first tick, and the
        // hologram interval is read only once, here.
        loadBlocks();
        startRewardTask();
        startUpdateTask();
        startBlockCheckTask();
    }
    
    private void startBlockCheckTask() {
        // Runs every 10 ticks, half a second at 20 ticks per second, and starts sessions for
        // players already on a plate without moving, which a move event would not report. It uses
        // the listener's order: block below first, then the block the feet are in.
        Bukkit.getScheduler().runTaskTimer(plugin, () -> {
            for (Player player : Bukkit.getOnlinePlayers()) {
                // Проверяем только игроков, которые не в AFK
                if (activePlayers.containsKey(player)) {
                    continue;
                }
                // Твинк уже в AFK: сообщение шлёт событие движения, таймер его не повторяет
                if (hasPlayerOnSameIPInAFK(player)) {
                    continue;
                }
                
                Location playerLoc = player.getLocation();
                Location blockBelow = playerLoc.clone().subtract(0, 1, 0).getBlock().getLocation();
                
                if (isAFKBlock(blockBelow)) {
                    AFKBlock afkBlock = getAFKBlock(blockBelow);
                    if (afkBlock != null) {
                        // Проверяем, не занят ли блок
                        if (isBlockOccupied(afkBlock) && getPlayerOnBlock(afkBlock) != player) {
                            continue; // Блок занят другим игроком
                        }
                        // Пытаемся начать AFK
                        startAFK(player, afkBlock);
                        continue;
                    }
                }
                
                // Проверяем текущий блок
                Location currentBlock = playerLoc.getBlock().getLocation();
                if (isAFKBlock(currentBlock)) {
                    AFKBlock afkBlock = getAFKBlock(currentBlock);
                    // The inside-the-block case starts a session only when the plate is free or
                    // already held by this player.
                    if (afkBlock != null && (!isBlockOccupied(afkBlock) || getPlayerOnBlock(afkBlock) == player)) {
                        startAFK(player, afkBlock);
                    }
                }
            }
        }, 0L, 10L); // Проверяем каждые 0.5 секунды
    }
    
    /**
     * Copies the bundled blocks.yml on first run, then replaces the in-memory set with the file's
     * entries; for example "world:10,64,-5" gives world "world" and coordinates 10, 64, -5.
     */
    public void loadBlocks() {
        blocksFile = new File(plugin.getDataFolder(), "blocks.yml");
        if (!blocksFile.exists()) {
            plugin.saveResource("blocks.yml", false);
        }
        
        blocksConfig = YamlConfiguration.loadConfiguration(blocksFile);
        afkBlocks.clear();
        
        if (blocksConfig.contains("blocks")) {
            List<String> blocksList = blocksConfig.getStringList("blocks");
            for (String blockString : blocksList) {
                try {
                    // An entry needs exactly two parts split on ':' and three comma-separated
                    // values; any other shape is skipped without a warning, while a non-integer
                    // coordinate throws and is logged.
                    String[] parts = blockString.split(":");
                    if (parts.length == 2) {
                        String worldName = parts[0];
                        String[] coords = parts[1].split(",");
                        if (coords.length == 3) {
                            int x = Integer.parseInt(coords[0]);
                            int y = Integer.parseInt(coords[1]);
                            int z = Integer.parseInt(coords[2]);
                            
                            Location loc = new Location(Bukkit.getWorld(worldName), x, y, z);
                            // Entries naming a world that is not loaded are dropped silently, and
                            // the next saveBlocks writes only the in-memory set, leaving them out
                            // of the file.
                            if (loc.getWorld() != null) {
                                afkBlocks.add(new AFKBlock(loc));
                            }
                        }
                    }
                } catch (Exception e) {
                    plugin.getLogger().warning("Ошибка загрузки блока: " + blockString);
                }
            }
        }
    }
    
    public void saveBlocks() {
        if (blocksConfig == null) return;
        
        List<String> blocksList = new ArrayList<>();
        for (AFKBlock block : afkBlocks) {
            // The whole list is rewritten on every change from each block's toString; loadBlocks
            // can read an entry back only if that text has the world:x,y,z form.
            blocksList.add(block.toString());
        }
        
        blocksConfig.set("blocks", blocksList);
        try {
            blocksConfig.save(blocksFile);
        } catch (IOException e) {
            plugin.getLogger().severe("Ошибка сохранения блоков: " + e.getMessage());
        }
    }
    
    public boolean addAFKBlock(Location location) {
        AFKBlock newBlock = new AFKBlock(location);
        
        // Проверяем, не существует ли уже такой блок
        if (afkBlocks.contains(newBlock)) {
            return false;
        }
        
        afkBlocks.add(newBlock);
        saveBlocks();
        return true;
    }
    
    public boolean removeAFKBlock(Location location) {
        AFKBlock block = getAFKBlock(location);
        if (block != null) {
            afkBlocks.remove(block);
            saveBlocks();
            return true;
        }
        return false;
    }
    
    public AFKBlock getAFKBlock(Location location) {
        // Linear scan returning the first plate whose isAt matches, or null; every position test
        // in the listener and the tasks goes through here.
        for (AFKBlock block : afkBlocks) {
            if (block.isAt(location)) {
                return block;
            }
        }
        return null;
    }
    
    public Set<AFKBlock> getAllAFKBlocks() {
        // Returns a copy, so callers cannot change the plate set.
        return new HashSet<>(afkBlocks);
    }
    
    public boolean isAFKBlock(Location location) {
        return getAFKBlock(location) != null;
    }
    
    public Player getPlayerOnBlock(AFKBlock block) {
        // Occupancy is derived from the sessions, not stored, so a plate is free again as soon as
        // stopAFK removes the session.
        for (Map.Entry<Player, AFKPlayerData> entry : activePlayers.entrySet()) {
            if (entry.getValue().getAfkBlock().equals(block)) {
                return entry.getKey();
            }
        }
        return null;
    }
    
    public boolean isBlockOccupied(AFKBlock block) {
        return getPlayerOnBlock(block) != null;
    }
    
    public void registerPlayerIP(Player player) {
        // When the address is unavailable the IP is recorded as "unknown", so all such players
        // share one group and count as twins of each other.
        String ip = player.getAddress() != null ? 
            player.getAddress().getAddress().getHostAddress() : "unknown";
        String playerName = player.getName();
        
        playerIps.put(playerName, ip);
        ipPlayers.computeIfAbsent(ip, k -> new HashSet<>()).add(playerName);
    }
    
    public void unregisterPlayerIP(Player player) {
        String playerName = player.getName();
        String ip = playerIps.remove(playerName);
        
        if (ip != null) {
            Set<String> players = ipPlayers.get(ip);
            if (players != null) {
                players.remove(playerName);
                // Dropping empty groups keeps ipPlayers limited to addresses with at least one
                // registered name.
                if (players.isEmpty()) {
                    ipPlayers.remove(ip);
                }
            }
        }
    }
    
    public boolean hasPlayerOnSameIPInAFK(Player player) {
        String playerName = player.getName();
        String ip = playerIps.get(playerName);
        
        if (ip == null) return false;
        
        Set<String> sameIPPlayers = ipPlayers.get(ip);
        // A group of one is the player alone, so the scan is skipped.
        if (sameIPPlayers == null || sameIPPlayers.size() <= 1) return false;
        
        // Проверяем, есть ли другие игроки с тем же IP в AFK
        for (String name : sameIPPlayers) {
            if (!name.equals(playerName)) {
                // Names are resolved to Player objects because sessions are keyed by Player; an
                // account counts only if it is online and in a session. Example: A and B share an
                // IP and A holds a plate, so the call for B is true and for A false.
                Player otherPlayer = Bukkit.getPlayerExact(name);
                if (otherPlayer != null && otherPlayer.isOnline() && 
                    activePlayers.containsKey(otherPlayer)) {
                    return true;
                }
            }
        }
        
        return false;
    }
    
    public List<String> getTwinAccountsInAFK(Player player) {
        // Same scan as hasPlayerOnSameIPInAFK but collecting every matching name; an empty list
        // also comes back when the name has no recorded IP.
        List<String> twins = new ArrayList<>();
        String playerName = player.getName();
        String ip = playerIps.get(playerName);
        
        if (ip == null) return twins;
        
        Set<String> sameIPPlayers = ipPlayers.get(ip);
        if (sameIPPlayers == null) return twins;
        
        for (String name : sameIPPlayers) {
            if (!name.equals(playerName)) {
                Player otherPlayer = Bukkit.getPlayerExact(name);
                if (otherPlayer != null && otherPlayer.isOnline() && 
                    activePlayers.containsKey(otherPlayer)) {
                    twins.add(name);
                }
            }
        }
        
        return twins;
    }
    
    /**
     * Refusals come in a fixed order: an existing session, a plate held by someone else, then a
     * same-IP account in a session; each returns false, the last two with a message. On success
     * the command is queued, the session stored, the player and twins told, and a hologram made if
     * enabled.
     */
    public boolean startAFK(Player player, AFKBlock block) {
        // Проверяем, не в AFK ли уже игрок
        if (activePlayers.containsKey(player)) {
            return false;
        }
        
        // Проверяем, не занят ли блок другим игроком
        if (isBlockOccupied(block)) {
            Player occupant = getPlayerOnBlock(block);
            if (occupant != null && !occupant.equals(player)) {
                player.sendMessage(config.getPrefix() + config.getBlockOccupied());
                return false;
            }
        }
        
        // Проверяем на дабл аккаунт
        if (hasPlayerOnSameIPInAFK(player)) {
            player.sendMessage(config.getPrefix() + config.getDuplicateIp());
            return false;
        }
        
        // Выполняем команду
        String commandTemplate = config.getAfkCommand();
        
        // Заменяем только {player}, знак / оставляем как есть
        String cmd = commandTemplate.replace("{player}", player.getName());
        
        // Выполняем команду всегда
        Bukkit.getScheduler().runTask(plugin, () -> {
            try {
                // Если команда начинается с /, убираем слеш
                if (cmd.startsWith("/")) {
                    player.performCommand(cmd.substring(1));
                } else {
                    player.performCommand(cmd);
                }
                
                plugin.getLogger().info("Команда выполнена для игрока " + player.getName() + ": " + cmd);
            } catch (Exception e) {
                plugin.getLogger().warning("Ошибка при выполнении команды для " + player.getName() + ": " + e.getMessage());
            }
        });
        
        // Добавляем игрока в активные AFK
        AFKPlayerData data = new AFKPlayerData(player, block);
        // Storing the session marks the plate occupied and makes this player count in other
        // accounts' same-IP checks.
        activePlayers.put(player, data);
        
        // Отправляем сообщение
        player.sendMessage(config.getPrefix() + config.getAfkStarted());
        
        // Уведомляем дабл аккаунты
        notifyTwins(player);
        
        // Создаем голограмму
        if (config.isHologramEnabled()) {
            plugin.getHologramManager().createHologram(player, block);
        }
        
        plugin.getLogger().info("Игрок " + player.getName() + " начал AFK на блоке " + block.toString());
        return true;
    }
    
    public void stopAFK(Player player) {
        // Removing first turns a second call into a no-op, so the sum is paid at most once per
        // session even if the listener and the reward task both end it.
        AFKPlayerData data = activePlayers.remove(player);
        if (data != null) {
            // Накопленные деньги
            double totalMoney = data.getTotalMoney();
            
            // Получаем время в AFK
            String time = data.getFormattedTime();
            
            // Отправляем сообщение о выходе из AFK
            String currency = config.getCurrencySymbol();
            String message = config.getAfkStopped()
                .replace("{time}", time)
                .replace("{money}", String.format("%.2f", totalMoney))
                .replace("{currency}", currency);
            
            player.sendMessage(config.getPrefix() + message);
            
            // Выдаем деньги через экономику
            if (totalMoney > 0) {
                Object economy = plugin.getEconomy();
                if (economy != null) {
                    try {
                        // Сначала пробуем метод для OfflinePlayer
                        try {
                            // Tries depositPlayer(OfflinePlayer, double) first, then
                            // depositPlayer(Player, double); getMethod finds only public methods
                            // with exactly these parameter types, and a second
                            // NoSuchMethodException lands in the outer catch and is only logged.
                            economy.getClass().getMethod("depositPlayer", OfflinePlayer.class, double.class)
                                    .invoke(economy, player, totalMoney);
                            plugin.getLogger().info("Выдано " + totalMoney + " игроку " + player.getName() + " через экономику");
                        } catch (NoSuchMethodException e) {
                            // Пробуем метод для Player
                            economy.getClass().getMethod("depositPlayer", Player.class, double.class)
                                    .invoke(economy, player, totalMoney);
                            plugin.getLogger().info("Выдано " + totalMoney + " игроку " + player.getName() + " через экономику");
                        }
                    } catch (Exception e) {
                        plugin.getLogger().warning("Ошибка при выдаче денег игроку " + player.getName() + ": " + e.getMessage());
                        e.printStackTrace();
                    }
                } else {
                    // The session is already removed at this point, so without an economy the sum
                    // is neither paid nor kept.
                    plugin.getLogger().warning("Экономика не доступна, деньги не могут быть выданы игроку " + player.getName());
                }
            }
            
            // Удаляем голограмму
            if (config.isHologramEnabled()) {
                plugin.getHologramManager().removeHologram(player);
            }
        }
    }
    
    /**
     * Warns the other online accounts of the player's IP that are not on a plate; the player's own
     * session is already stored, so the !containsKey test leaves the player out.
     */
    private void notifyTwins(Player player) {
        String ip = playerIps.get(player.getName());
        Set<String> twins = ip == null ? null : ipPlayers.get(ip);
        if (twins != null) {
            for (String twinName : twins) {
                Player twin = Bukkit.getPlayerExact(twinName);
                if (twin != null && twin.isOnline() && !activePlayers.containsKey(twin)) {
                    twin.sendMessage(config.getPrefix() + config.getTwinOnline());
                }
            }
        }
    }
    
    public boolean isPlayerInAFK(Player player) {
        return activePlayers.containsKey(player);
    }
    
    public AFKPlayerData getPlayerData(Player player) {
        return activePlayers.get(player);
    }
    
    public Set<Player> getActivePlayers() {
        return new HashSet<>(activePlayers.keySet());
    }
    
    private void startRewardTask() {
        // Runs every 20 ticks, so each entry is checked once per second.
        Bukkit.getScheduler().runTaskTimer(plugin, () -> {
            long currentTime = System.currentTimeMillis();
            
            Iterator<Map.Entry<Player, AFKPlayerData>> iterator = activePlayers.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<Player, AFKPlayerData> entry = iterator.next();
                Player player = entry.getKey();
                AFKPlayerData data = entry.getValue();
                
                // Проверяем, не вышел ли игрок с сервера
                if (!player.isOnline()) {
                    // Offline entries are removed directly rather than through stopAFK, so they
                    // get no message or payout; only the hologram is cleared.
                    iterator.remove();
                    // Удаляем голограмму
                    if (config.isHologramEnabled()) {
                        plugin.getHologramManager().removeHologram(player);
                    }
                    continue;
                }
                
                // Проверяем положение игрока
                Location playerLoc = player.getLocation();
                Location blockBelow = playerLoc.clone().subtract(0, 1, 0).getBlock().getLocation();
                Location currentBlock = playerLoc.getBlock().getLocation();
                
                // Игрок может стоять либо на блоке, либо внутри него
                if (!data.getAfkBlock().isAt(blockBelow) && !data.getAfkBlock().isAt(currentBlock)) {
                    // Игрок ушел с блока
                    stopAFK(player);
                    continue;
                }
                
                // Проверяем на дабл аккаунт в реальном времени
                if (hasPlayerOnSameIPInAFK(player)) {
                    stopAFK(player);
                    player.sendMessage(config.getPrefix() + config.getDuplicateIp());
                    continue;
                }
                
                // Проверяем, нужно ли выдать вознаграждение
                long timeSinceLastReward = (currentTime - data.getLastRewardTime()) / 1000; // в секундах
                int timeOnBlock = (int)((currentTime - data.getStartTime()) / 1000);
                
                if (timeOnBlock >= config.getMinTimeSeconds() && 
                    timeSinceLastReward >= config.getIntervalSeconds()) {
                    
                    // Добавляем деньги
                    data.addMoney(config.getMoneyPerInterval());
                    data.setLastRewardTime(currentTime);
                    
                }
                
                // Увеличиваем счетчик времени
                data.incrementSeconds();
            }
        }, 0L, 20L); // Каждую секунду
    }
    
    private void startUpdateTask() {
        Bukkit.getScheduler().runTaskTimer(plugin, () -> {
            // The enabled flag is read on every run, but the period was fixed when the task was
            // scheduled.
            if (!config.isHologramEnabled()) {
                return;
            }
            
            for (Map.Entry<Player, AFKPlayerData> entry : activePlayers.entrySet()) {
                Player player = entry.getKey();
                AFKPlayerData data = entry.getValue();
                plugin.getHologramManager().updateHologram(player, data);
            }
        }, 0L, config.getHologramUpdateInterval());
    }
    
    public void shutdown() {
        // Останавливаем все активные сессии
        for (Player player : new ArrayList<>(activePlayers.keySet())) {
            stopAFK(player);
        }
        saveBlocks();
    }
}

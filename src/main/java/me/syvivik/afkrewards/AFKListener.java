/*
 * Turns player movement, joins and quits into calls on the shared AFKManager. Movement starts or
 * ends a plate session, joining records the account's IP, and quitting ends any session before
 * dropping that IP record. A move is tested against two blocks: the one below the feet and the one
 * the feet are in, so a plate counts whether the player stands on it or inside it. Apart from the
 * occupancy message, the refusal rules live in AFKManager.startAFK.
 */
package me.syvivik.afkrewards;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public class AFKListener implements Listener {
    
    private final Config config;
    private final AFKManager afkManager;
    
    /**
     * Reads the config and manager from the plugin once, so both must exist before this is built;
     * creating the object is enough to start receiving events.
     */
    public AFKListener(Afkrewards plugin) {
        this.config = plugin.getConfigManager();
        this.afkManager = plugin.getAFKManager();
        plugin.getServer().getPluginManager().registerEvents(this, plugin);
    }
    
    @EventHandler(priority = EventPriority.HIGHEST)
    public void onPlayerMove(PlayerMoveEvent event) {
        Player player = event.getPlayer();
        Location to = event.getTo();
        
        if (to == null) return;
        
        // Проверяем, в AFK ли игрок
        if (afkManager.isPlayerInAFK(player)) {
            // Игрок уже в AFK - проверяем, стоит ли он еще на блоке
            AFKPlayerData data = afkManager.getPlayerData(player);
            // Standing on the plate or inside it both count; only leaving both ends the session
            // and pays out through stopAFK.
            Location blockBelow = to.clone().subtract(0, 1, 0).getBlock().getLocation();
            Location currentBlock = to.getBlock().getLocation();
            
            boolean stillOnBlock = data.getAfkBlock().isAt(blockBelow) || 
                                  data.getAfkBlock().isAt(currentBlock);
            
            if (!stillOnBlock) {
                // Игрок сошел с блока - выходим из AFK
                afkManager.stopAFK(player);
            }
            // Returning here means an active player is never re-evaluated for starting a session
            // on a move.
            return;
        }
        
        // Игрок не в AFK - проверяем, встал ли он на блок
        Location blockBelow = to.clone().subtract(0, 1, 0).getBlock().getLocation();
        
        if (afkManager.isAFKBlock(blockBelow)) {
            AFKBlock afkBlock = afkManager.getAFKBlock(blockBelow);
            if (afkBlock != null) {
                // Проверяем, не занят ли блок
                if (afkManager.isBlockOccupied(afkBlock)) {
                    Player occupant = afkManager.getPlayerOnBlock(afkBlock);
                    // Comparing with equals lets a player step back onto their own plate; the move
                    // itself is never cancelled, only a message is sent.
                    if (occupant != null && !occupant.equals(player)) {
                        player.sendMessage(config.getPrefix() + config.getBlockOccupied());
                        return;
                    }
                }
                
                // Пытаемся начать AFK
                afkManager.startAFK(player, afkBlock);
                return;
            }
        }
        
        // Проверяем, не стоит ли игрок сам на блоке
        Location currentBlock = to.getBlock().getLocation();
        // Reached only when the block below is not a plate, so the block below wins when both
        // would match.
        if (afkManager.isAFKBlock(currentBlock)) {
            AFKBlock afkBlock = afkManager.getAFKBlock(currentBlock);
            if (afkBlock != null) {
                // Проверяем, не занят ли блок другим игроком
                if (afkManager.isBlockOccupied(afkBlock)) {
                    Player occupant = afkManager.getPlayerOnBlock(afkBlock);
                    if (occupant != null && !occupant.equals(player)) {
                        player.sendMessage(config.getPrefix() + config.getBlockOccupied());
                        return;
                    }
                }
                // Пытаемся начать AFK
                afkManager.startAFK(player, afkBlock);
            }
        }
    }
    
    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();
        afkManager.registerPlayerIP(player);
    }
    
    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        Player player = event.getPlayer();
        // Ending the session here pays the accumulated money; the IP record goes afterwards, so
        // the account stops counting as a same-IP twin.
        if (afkManager.isPlayerInAFK(player)) {
            afkManager.stopAFK(player);
        }
        afkManager.unregisterPlayerIP(player);
    }
}

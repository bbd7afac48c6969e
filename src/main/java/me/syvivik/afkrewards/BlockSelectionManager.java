/*
 * Puts admins into a one-shot selection mode and turns their next right-click on a pressure plate
 * or button into a new AFK block registered with the AFK manager. Selection state is a set of
 * player UUIDs toggled by setSelectingBlock. The interact handler checks that set first, so it
 * does nothing for players who are not selecting.
 */
package me.syvivik.afkrewards;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;

public class BlockSelectionManager implements Listener {

    private final Config config;
    private final AFKManager afkManager;
    /**
     * UUIDs of players currently in selection mode; an entry leaves only through
     * setSelectingBlock(false).
     */
    private final Set<UUID> selectingPlayers;

    public BlockSelectionManager(Afkrewards plugin) {
        this.config = plugin.getConfigManager();
        this.afkManager = plugin.getAFKManager();
        this.selectingPlayers = new HashSet<>();
        plugin.getServer().getPluginManager().registerEvents(this, plugin);
    }

    public void setSelectingBlock(Player player, boolean selecting) {
        if (selecting) {
            selectingPlayers.add(player.getUniqueId());
        } else {
            selectingPlayers.remove(player.getUniqueId());
        }
    }

    public boolean isSelectingBlock(Player player) {
        return selectingPlayers.contains(player.getUniqueId());
    }

    @EventHandler
    public void onPlayerInteract(PlayerInteractEvent e) {
        Player player = e.getPlayer();

        // Проверяем, находится ли игрок в режиме выбора плиты
        if (!isSelectingBlock(player)) {
            return;
        }

        // Проверяем, что это клик по блоку
        if (e.getAction() != Action.RIGHT_CLICK_BLOCK) {
            // Left clicks and air clicks fall through without cancelling, so selection mode stays
            // on and the click behaves normally.
            return;
        }

        // Проверяем права
        if (!player.hasPermission(config.getPermAdmin())) {
            player.sendMessage(config.getPrefix() + config.getNoPermission());
            // A player without the admin permission is taken out of selection mode, so they are
            // not refused again on every later click.
            setSelectingBlock(player, false);
            return;
        }

        // Проверяем, что блок существует
        if (e.getClickedBlock() == null) {
            return;
        }

        // Cancelled before the material check, so while selecting, any right-clicked block is not
        // used normally; for example, a button is not pressed.
        e.setCancelled(true);

        // Проверяем, что это плита или кнопка
        String materialName = e.getClickedBlock().getType().name().toUpperCase();
        // Matches on a substring of the material name, so STONE_PRESSURE_PLATE or OAK_BUTTON pass,
        // while STONE fails and leaves the mode on for another try.
        if (!materialName.contains("PRESSURE_PLATE") && !materialName.contains("BUTTON")) {
            player.sendMessage(config.getPrefix() + "§cВы можете выбрать только плиту или кнопку!");
            return;
        }

        Location blockLoc = e.getClickedBlock().getLocation();

        // Проверяем, не является ли уже AFK плитой
        if (afkManager.isAFKBlock(blockLoc)) {
            player.sendMessage(config.getPrefix() + config.getBlockAlreadyAfk());
            return;
        }

        // Добавляем плиту
        if (afkManager.addAFKBlock(blockLoc)) {
            player.sendMessage(config.getPrefix() + config.getBlockAdded());
            setSelectingBlock(player, false);
        } else {
            // addAFKBlock returned false; the player stays in selection mode.
            player.sendMessage(config.getPrefix() + config.getBlockAlreadyAfk());
        }
    }
}

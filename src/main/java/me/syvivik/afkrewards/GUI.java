/*
 * Builds and handles a 54-slot admin chest menu for AFK plates. openMainMenu fills it with an add
 * button, one pressure-plate item per registered AFK block and a close button, and the click
 * handler recognises the menu by comparing its title Component. Clicks are cancelled, checked
 * against the admin permission, then dispatched by item material. Plate items carry their world
 * and block coordinates in their lore, which is parsed back into a Location to remove the block or
 * teleport to it. The close handler and the add button both switch the block-selection mode held
 * by the plugin's BlockSelectionManager.
 */
package me.syvivik.afkrewards;

import java.util.ArrayList;
import java.util.List;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class GUI implements Listener {
    private final Afkrewards plugin;
    private final Config config;
    private final AFKManager afkManager;
    /**
     * One title Component is used both to create the menu and to recognise it in both handlers
     * through equals, so changing its text changes all three uses together.
     */
    private static final Component GUI_TITLE = Component.text("§6AFK Rewards - Управление");

    public GUI(Afkrewards plugin) {
        this.plugin = plugin;
        this.config = plugin.getConfigManager();
        this.afkManager = plugin.getAFKManager();
        // Registering in the constructor puts the click and close handlers into effect as soon as
        // the object exists, with no separate setup call.
        Bukkit.getPluginManager().registerEvents(this, plugin);
    }

    public void openMainMenu(Player player) {
        // A null holder and 54 slots give six rows: slot 4 is top centre, 9 to 53 are rows two to
        // six, and 49 is bottom centre.
        Inventory inv = Bukkit.createInventory(null, 54, GUI_TITLE);

        // Кнопка добавления блока
        ItemStack addBlock = new ItemStack(Material.PLAYER_HEAD);
        ItemMeta addMeta = addBlock.getItemMeta();
        if (addMeta != null) {
            addMeta.displayName(Component.text("§aНазначить AFK плиту"));
            List<Component> lore = new ArrayList<>();
            lore.add(Component.text("§7Нажмите правой кнопкой мыши"));
            lore.add(Component.text("§7на плиту, чтобы добавить её"));
            lore.add(Component.text("§7в список AFK блоков."));
            addMeta.lore(lore);
            addBlock.setItemMeta(addMeta);
        }
        inv.setItem(4, addBlock);

        // Список AFK блоков
        List<AFKBlock> blocks = new ArrayList<>(afkManager.getAllAFKBlocks());
        int slot = 9;
        // The cap of 45 keeps slots within 9 to 53, e.g. i=0 goes to slot 9 labelled #1 and i=44
        // to slot 53.
        for (int i = 0; i < Math.min(blocks.size(), 45); i++) {
            AFKBlock block = blocks.get(i);
            ItemStack blockItem = new ItemStack(Material.STONE_PRESSURE_PLATE);
            ItemMeta meta = blockItem.getItemMeta();

            if (meta != null) {
                Location loc = block.getLocation();
                meta.displayName(Component.text("§eAFK Плита #" + (i + 1)));
                List<Component> lore = new ArrayList<>();
                lore.add(Component.text("§7Мир: §f" + loc.getWorld().getName()));
                lore.add(Component.text("§7Координаты: §f" + loc.getBlockX() + ", " + loc.getBlockY() + ", " + loc.getBlockZ()));
                lore.add(Component.text(""));
                lore.add(Component.text("§cЛКМ - Удалить"));
                lore.add(Component.text("§aПКМ - Телепортироваться"));
                meta.lore(lore);
                blockItem.setItemMeta(meta);
            }

            inv.setItem(slot, blockItem);
            slot++;
        }

        // Кнопка закрытия
        ItemStack close = new ItemStack(Material.BARRIER);
        ItemMeta closeMeta = close.getItemMeta();
        if (closeMeta != null) {
            closeMeta.displayName(Component.text("§cЗакрыть"));
            close.setItemMeta(closeMeta);
        }
        inv.setItem(49, close);

        player.openInventory(inv);
    }

    @EventHandler
    public void onInventoryClick(InventoryClickEvent e) {
        Component titleComponent = e.getView().title();
        // Events from any other inventory pass through untouched.
        if (titleComponent == null || !titleComponent.equals(GUI_TITLE)) return;
        Player player = (Player) e.getWhoClicked();
        // Cancelling before the permission check stops every viewer, permitted or not, from moving
        // items out of the menu.
        e.setCancelled(true);

        if (!player.hasPermission(config.getPermAdmin())) {
            player.sendMessage(config.getPrefix() + config.getNoPermission());
            return;
        }

        ItemStack clicked = e.getCurrentItem();
        if (clicked == null || clicked.getType() == Material.AIR) return;

        if (clicked.getType() == Material.BARRIER) {
            player.closeInventory();
            return;
        }

        if (clicked.getType() == Material.PLAYER_HEAD) {
            // Закрываем меню и включаем режим выбора блока
            player.closeInventory();
            player.sendMessage(config.getPrefix() + "§aНажмите правой кнопкой мыши на плиту, чтобы добавить её как AFK плиту.");
            // Используем BlockSelectionManager для установки режима
            BlockSelectionManager blockSelectionManager = plugin.getBlockSelectionManager();
            blockSelectionManager.setSelectingBlock(player, true);
            return;
        }

        if (clicked.getType() == Material.STONE_PRESSURE_PLATE) {
            ItemMeta meta = clicked.getItemMeta();
            // Items without lore cannot be mapped back to a block and are ignored.
            if (meta == null || meta.lore() == null || meta.lore().isEmpty()) return;

            List<Component> lore = meta.lore();
            if (lore == null || lore.size() < 2) return;
            
            // Извлекаем координаты из lore
            try {
                // Получаем мир из первой строки (индекс 0)
                Component worldLore = lore.get(0);
                String worldName = extractTextFromComponent(worldLore, "§7Мир: §f");
                
                // Получаем координаты из второй строки (индекс 1)
                Component coordsLore = lore.get(1);
                String coordsStr = extractTextFromComponent(coordsLore, "§7Координаты: §f");
                // Splits the "x, y, z" text, such as "12, 64, -30", into three numbers; any
                // parse or index error falls into the catch below.
                String[] coords = coordsStr.split(", ");
                int x = Integer.parseInt(coords[0].trim());
                int y = Integer.parseInt(coords[1].trim());
                int z = Integer.parseInt(coords[2].trim());
                
                Location loc = new Location(Bukkit.getWorld(worldName), x, y, z);

                if (e.isLeftClick()) {
                    // Удаляем блок
                    if (afkManager.removeAFKBlock(loc)) {
                        player.sendMessage(config.getPrefix() + config.getBlockRemoved());
                        // Reopening rebuilds the menu from the manager, so the remaining plates
                        // are renumbered from #1.
                        openMainMenu(player); // Обновляем меню
                    } else {
                        player.sendMessage(config.getPrefix() + config.getBlockNotFound());
                    }
                } else if (e.isRightClick()) {
                    // Телепортируемся к блоку
                    player.teleport(loc.add(0.5, 1, 0.5));
                    player.sendMessage(config.getPrefix() + "§aВы телепортированы к AFK плите.");
                    player.closeInventory();
                }
            } catch (Exception ex) {
                player.sendMessage(config.getPrefix() + config.getInvalidLocation());
            }
        }
    }

    @EventHandler
    public void onInventoryClose(InventoryCloseEvent e) {
        Component titleComponent = e.getView().title();
        if (titleComponent == null || !titleComponent.equals(GUI_TITLE)) return;
        if (e.getPlayer() instanceof Player) {
            Player player = (Player) e.getPlayer();
            // Отключаем режим выбора блока, если игрок закрыл GUI
            BlockSelectionManager blockSelectionManager = plugin.getBlockSelectionManager();
            // Runs for every close of this menu, including the close triggered by the add button.
            blockSelectionManager.setSelectingBlock(player, false);
        }
    }

    // Вспомогательный метод для извлечения текста из компонента
    private String extractTextFromComponent(Component component, String prefix) {
        // Serialises to plain text and strips legacy § codes, then drops everything up to the end
        // of the stripped prefix. For example "§7Мир: §fworld" becomes "world"; if the prefix is
        // absent the whole trimmed text is returned.
        String plainText = PlainTextComponentSerializer.plainText()
                .serialize(component).replaceAll("§[0-9a-fk-or]", "");
        // Убираем префикс с цветовыми кодами
        int prefixIndex = plainText.indexOf(prefix.replaceAll("§[0-9a-fk-or]", ""));
        if (prefixIndex >= 0) {
            return plainText.substring(prefixIndex + prefix.replaceAll("§[0-9a-fk-or]", "").length()).trim();
        }
        return plainText.trim();
    }
}

// Stand-in for the Paper API: fired when a player clicks a slot of the open inventory.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

public class InventoryClickEvent extends InventoryEvent {
    private final int slot;
    private final boolean rightClick;
    private boolean cancelled;

    public InventoryClickEvent(InventoryView view, int slot, boolean rightClick) {
        super(view);
        this.slot = slot;
        this.rightClick = rightClick;
    }

    public HumanEntity getWhoClicked() {
        return getView().getPlayer();
    }

    /**
     * Only the top inventory is read, so a slot in the player's own inventory gives null, unlike
     * Paper.
     */
    public ItemStack getCurrentItem() {
        return getView().getTopInventory().getItem(slot);
    }

    public boolean isLeftClick() {
        return !rightClick;
    }

    public boolean isRightClick() {
        return rightClick;
    }

    public void setCancelled(boolean cancel) {
        cancelled = cancel;
    }
}

// Stand-in for the Paper API (not served here): a player clicks a slot of an open inventory.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.CancellableEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

public class InventoryClickEvent extends CancellableEvent {
    private final InventoryView view;
    private final int rawSlot;
    private final ClickType click;
    private final int hotbarButton;

    public InventoryClickEvent(InventoryView view, int rawSlot, ClickType click, int hotbarButton) {
        this.view = view;
        this.rawSlot = rawSlot;
        this.click = click;
        this.hotbarButton = hotbarButton;
    }

    public InventoryView getView() { return view; }
    public HumanEntity getWhoClicked() { return view.getPlayer(); }
    public Inventory getInventory() { return view.getTopInventory(); }
    /**
     * Slots past the top inventory give null; Paper returns the bottom inventory there.
     */
    public Inventory getClickedInventory() { return rawSlot < view.getTopInventory().getSize() ? view.getTopInventory() : null; }
    public int getRawSlot() { return rawSlot; }
    /**
     * Gives the raw slot; Paper converts it to the clicked inventory's own index.
     */
    public int getSlot() { return rawSlot; }
    public ClickType getClick() { return click; }
    public int getHotbarButton() { return hotbarButton; }
    public ItemStack getCurrentItem() { return getClickedInventory() == null ? null : view.getTopInventory().getItem(rawSlot); }
}

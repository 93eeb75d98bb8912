// Stand-in for the Paper server (the host, not served here): a chest-like inventory and the window that shows it.
package org.bukkit.stub;

import org.bukkit.entity.HumanEntity;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

public class StubInventory implements Inventory {
    private final InventoryHolder holder;
    private final String title;
    private ItemStack[] items;

    public StubInventory(InventoryHolder holder, int size, String title) {
        this.holder = holder;
        this.title = title;
        this.items = new ItemStack[size];
    }

    public String getTitle() { return title; }
    @Override public int getSize() { return items.length; }
    @Override public ItemStack getItem(int slot) { return items[slot]; }
    /**
     * The given stack is stored as is, so later changes to that object show in the slot; Bukkit
     * stores a copy.
     */
    @Override public void setItem(int slot, ItemStack item) { items[slot] = item; }
    @Override public void clear() { items = new ItemStack[items.length]; }
    @Override public InventoryHolder getHolder() { return holder; }

    public static class View extends InventoryView {
        private final StubInventory top;
        private final HumanEntity player;

        public View(StubInventory top, HumanEntity player) {
            this.top = top;
            this.player = player;
        }

        @Override public Inventory getTopInventory() { return top; }
        @Override public HumanEntity getPlayer() { return player; }
        @Override public String getTitle() { return top.getTitle(); }
    }
}

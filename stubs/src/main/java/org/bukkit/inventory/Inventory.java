// Stand-in for the Paper API (not served here): an inventory of item slots.
package org.bukkit.inventory;

public interface Inventory {
    int getSize();
    ItemStack getItem(int slot);
    void setItem(int slot, ItemStack item);
    void clear();
    InventoryHolder getHolder();
}

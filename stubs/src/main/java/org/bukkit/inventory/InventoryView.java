// Stand-in for the Paper API (not served here): an open inventory window.
package org.bukkit.inventory;

import org.bukkit.entity.HumanEntity;

public abstract class InventoryView {
    public abstract Inventory getTopInventory();
    public abstract HumanEntity getPlayer();
    public abstract String getTitle();
}

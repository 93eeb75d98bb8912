// Stand-in for the Paper API (not served here): the meta of a piece of armour.
package org.bukkit.inventory.meta;

import org.bukkit.inventory.meta.trim.ArmorTrim;

public interface ArmorMeta extends ItemMeta {
    ArmorTrim getTrim();
    void setTrim(ArmorTrim trim);
}

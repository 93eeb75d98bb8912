// Stand-in for the Paper API (not served here): an enchantment.
package org.bukkit.enchantments;

public interface Enchantment {
    String getName();
}

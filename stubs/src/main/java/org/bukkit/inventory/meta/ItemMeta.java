// Stand-in for the Paper API (not served here): an item's name, lore, enchantments and flags.
package org.bukkit.inventory.meta;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemFlag;

public interface ItemMeta extends Cloneable {
    String getDisplayName();
    void setDisplayName(String name);
    List<String> getLore();
    void setLore(List<String> lore);
    boolean addEnchant(Enchantment enchantment, int level, boolean ignoreLevelRestriction);
    boolean removeEnchant(Enchantment enchantment);
    Map<Enchantment, Integer> getEnchants();
    void addItemFlags(ItemFlag... flags);
    void removeItemFlags(ItemFlag... flags);
    Set<ItemFlag> getItemFlags();
    ItemMeta clone();

    class Simple implements ItemMeta {
        private String displayName;
        private List<String> lore;
        private Map<Enchantment, Integer> enchants = new LinkedHashMap<>();
        private Set<ItemFlag> flags = EnumSet.noneOf(ItemFlag.class);

        public String getDisplayName() { return displayName; }
        public void setDisplayName(String name) { displayName = name; }
        public List<String> getLore() { return lore == null ? null : new ArrayList<>(lore); }
        public void setLore(List<String> lore) { this.lore = lore == null ? null : new ArrayList<>(lore); }
        /**
         * Ignores the restriction flag and returns true only for a new enchantment; Paper checks
         * the level range unless told to ignore it, and also returns true when an existing level
         * changes.
         */
        public boolean addEnchant(Enchantment enchantment, int level, boolean ignore) { return enchants.put(enchantment, level) == null; }
        public boolean removeEnchant(Enchantment enchantment) { return enchants.remove(enchantment) != null; }
        public Map<Enchantment, Integer> getEnchants() { return new LinkedHashMap<>(enchants); }
        public void addItemFlags(ItemFlag... flags) { this.flags.addAll(List.of(flags)); }
        public void removeItemFlags(ItemFlag... flags) { this.flags.removeAll(List.of(flags)); }
        public Set<ItemFlag> getItemFlags() { return EnumSet.copyOf(flags); }

        public Simple clone() {
            Simple copy = new Simple();
            copy.displayName = displayName;
            copy.setLore(lore);
            copy.enchants = new LinkedHashMap<>(enchants);
            copy.flags = EnumSet.copyOf(flags);
            return copy;
        }
    }
}

// Stand-in for the Paper API (not served here): an armour trim's pattern.
package org.bukkit.inventory.meta.trim;

public interface TrimPattern {}

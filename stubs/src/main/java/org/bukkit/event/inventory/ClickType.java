// Stand-in for the Paper API (not served here): how an inventory slot was clicked.
package org.bukkit.event.inventory;

public enum ClickType { LEFT, SHIFT_LEFT, RIGHT, SHIFT_RIGHT, MIDDLE, NUMBER_KEY, DROP }

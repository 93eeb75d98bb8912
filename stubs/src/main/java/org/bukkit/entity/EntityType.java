// Stand-in for the Paper API (not served here): kinds of entity.
package org.bukkit.entity;

public enum EntityType { PLAYER, DROPPED_ITEM, ZOMBIE, ARROW }

// Stand-in for the Paper API (not served here): world generator types.
package org.bukkit;

public enum WorldType { NORMAL, FLAT }

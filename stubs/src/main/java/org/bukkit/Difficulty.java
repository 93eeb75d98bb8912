// Stand-in for the Paper API (not served here): world difficulty.
package org.bukkit;

public enum Difficulty { PEACEFUL, EASY, NORMAL, HARD }

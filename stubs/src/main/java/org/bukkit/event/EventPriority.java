// Stand-in for the Paper API (not served here): the order in which handlers run.
package org.bukkit.event;

public enum EventPriority { LOWEST, LOW, NORMAL, HIGH, HIGHEST, MONITOR }

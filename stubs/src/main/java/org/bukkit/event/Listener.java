// Stand-in for the Paper API (not served here): marks a class whose @EventHandler methods receive events.
package org.bukkit.event;

public interface Listener {}

// Stand-in for the Paper API (not served here): registers listeners, calls events, enables and disables plug-ins.
package org.bukkit.plugin;

import org.bukkit.event.Event;
import org.bukkit.event.Listener;

public interface PluginManager {
    void registerEvents(Listener listener, Plugin plugin);
    void callEvent(Event event);
    void enablePlugin(Plugin plugin);
    void disablePlugin(Plugin plugin);
    Plugin getPlugin(String name);
    boolean isPluginEnabled(Plugin plugin);
}

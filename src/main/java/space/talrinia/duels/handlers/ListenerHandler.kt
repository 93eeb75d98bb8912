/*
 * Registers the profile, menu-button and match listeners with the server's plugin manager on
 * construction. DuelsPlugin.INSTANCE and its manager handler must already exist, because
 * MatchListener reads both while it is being built.
 */
package space.talrinia.duels.handlers

import org.bukkit.event.Listener
import space.talrinia.duels.DuelsPlugin
import space.talrinia.duels.listeners.MatchListener
import space.talrinia.duels.listeners.ProfileListener
import space.talrinia.duels.utils.menu.ButtonListener

class ListenerHandler(plugin: DuelsPlugin) {

    init {

        val listeners = listOf<Listener>(
            ProfileListener(),
            ButtonListener(plugin),
            MatchListener()
        )

        listeners.forEach {
            plugin.server.pluginManager.registerEvents(it, plugin)
        }

    }

}

/*
 * Keeps cached profiles in step with player sessions. On join, a player who already has a profile
 * is sent to the configured spawn if they are in the duels world, and their stored username is
 * updated after a name change. On quit, the profile is removed from the profile manager.
 */
package space.talrinia.duels.listeners

import org.bukkit.event.EventHandler
import org.bukkit.event.Listener
import org.bukkit.event.player.PlayerJoinEvent
import org.bukkit.event.player.PlayerQuitEvent
import space.talrinia.duels.DuelsPlugin
import space.talrinia.duels.utils.LocationUtils

class ProfileListener : Listener {

    private val plugin by lazy { DuelsPlugin.INSTANCE }

    @EventHandler
    fun onProfileJoin(event: PlayerJoinEvent) {

        val player = event.player
        val profileManager = plugin.managerHandler.profileManager

        // Players without a loaded profile are neither teleported nor renamed.
        val profile = profileManager.getProfile(player.uniqueId) ?: return

        if (player.world.name == DuelsPlugin.DUELS_WORLD) {
            val location = plugin.mainConfig.config.getString("LOCATIONS.SPAWN-LOCATION")!!
            val spawnLocation = LocationUtils.getLocation(location)!!

            // The teleport is asynchronous, so the player may still be at their old position when
            // this handler returns.
            player.teleportAsync(spawnLocation)
        }

        if (profile.username != player.name) {
            profile.username = player.name
        }
    }

    @EventHandler
    fun onProfileQuit(event: PlayerQuitEvent) {

        val player = event.player
        val profileManager = plugin.managerHandler.profileManager

        val profile = profileManager.getProfile(player.uniqueId) ?: return

        plugin.managerHandler.profileManager.removeProfile(profile)
    }
}

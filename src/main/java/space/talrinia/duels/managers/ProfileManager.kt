/*
 * Keeps a profile in memory for each online player who has been looked up, and loads and saves it
 * through the plugin's database. getProfile creates the profile on first use and starts the load
 * in a coroutine. removeProfile drops it from memory and saves it in a coroutine. saveAllProfiles
 * saves every cached profile and blocks until all saves finish.
 */
package space.talrinia.duels.managers

import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.bukkit.Bukkit
import org.bukkit.entity.Player
import space.talrinia.duels.DuelsPlugin
import space.talrinia.duels.data.profile.Profile
import space.talrinia.duels.data.profile.ProfileDataProvider

class ProfileManager {
    private val plugin: DuelsPlugin by lazy { DuelsPlugin.INSTANCE }
    private val database: ProfileDataProvider by lazy { plugin.database }

    private val profiles: ConcurrentHashMap<UUID, Profile> = ConcurrentHashMap()

    private fun createProfile(player: Player) {
        val profile = Profile(player.uniqueId)

        if (profile.username.isEmpty()) {
            profile.username = player.name
        }

        profiles[player.uniqueId] = profile
        // The profile is cached and returned before this load finishes, so callers may briefly see
        // the state it was constructed with.
        plugin.coroutineScope.launch { database.load(profile) }
    }

    fun getProfile(uuid: UUID): Profile? {
        val player = Bukkit.getPlayer(uuid)

        // Offline or unknown players get null and no profile is created for them.
        if(player == null || !player.isOnline) return null

        if (!profiles.containsKey(uuid)) createProfile(player)
        return profiles[uuid]
    }

    fun removeProfile(profile: Profile) {
        profiles.remove(profile.uuid)
        // The entry is removed before the asynchronous save starts, so a later getProfile builds a
        // fresh profile and starts a new load.
        plugin.coroutineScope.launch { database.save(profile) }
    }

    private val allProfiles: Collection<Profile> get() = profiles.values

    fun saveAllProfiles() {
        // runBlocking holds the calling thread until each save in turn has finished.
        runBlocking {
            allProfiles.forEach { profile ->
                database.save(profile)
            }
        }
    }
}

/*
 * Keeps the duel matchmaking queue and the per-player repeating tasks tied to it. Joining sets the
 * profile state to QUEUE, appends a QueueProfile and starts an action-bar task and a music task.
 * Leaving drops the entry, stops the music and the action-bar task, and sets the state to FREE.
 * Both tasks check isInQueue on each run, so a player taken out of the queue any other way, such
 * as by being polled for a match, has them wind down on their next run.
 */
package space.talrinia.duels.managers

import com.cjcrafter.foliascheduler.TaskImplementation
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentLinkedQueue
import org.bukkit.Bukkit
import org.bukkit.Sound
import org.bukkit.entity.Player
import space.talrinia.duels.DuelsPlugin
import space.talrinia.duels.data.profile.ProfileState
import space.talrinia.duels.queue.QueueProfile
import space.talrinia.duels.utils.CC

class QueueManager {

    private val plugin: DuelsPlugin by lazy { DuelsPlugin.INSTANCE }
    private val queueProfiles = ConcurrentLinkedQueue<QueueProfile>()
    /**
     * Running tasks are keyed by the player's UUID string for the action bar and by that UUID plus
     * "-music" for the music loop, so each player has at most one of each registered.
     */
    private val tasks: ConcurrentHashMap<String, TaskImplementation<*>> = ConcurrentHashMap()
    /**
     * UUIDs whose queue track has been started; playQueueMusic skips starting another while the
     * UUID is present, and stopQueueMusic clears it.
     */
    private val playingMusic = mutableSetOf<UUID>()
    /**
     * Built once on first use from the config, so later changes to SOUNDS.QUEUE are not picked up.
     */
    private val jukeboxPlaylist by lazy { loadSounds() }

    /**
     * Adds a player to the queue
     * @param player The player to add
     */
    fun addPlayer(player: Player) {
        val profileManager = plugin.managerHandler.profileManager //ProfileManager
        val profile = profileManager.getProfile(player.uniqueId)    //Profile
        // Players without a loaded profile are ignored: nothing is queued and no message is sent.
        if (profile != null) {
            profile.state = ProfileState.QUEUE
            queueProfiles.add(QueueProfile(player.uniqueId))
            // The !! throws if MESSAGES.JOINED-QUEUE is missing, and at that point the entry is
            // already in the queue.
            player.sendMessage(CC.translate(plugin.mainConfig.config.getString("MESSAGES.JOINED-QUEUE")!!))
            startActionBar(player)
        }
    }

    /**
     * Removes a player from the queue
     * @param queueProfile The player to remove
     */
    fun removePlayer(queueProfile: QueueProfile) {
        // Removal matches by UUID only, since QueueProfile equality ignores the start time.
        queueProfiles.remove(queueProfile)
        val player = Bukkit.getPlayer(queueProfile.uuid)
        // For an offline player only the queue entry is dropped here; the repeating tasks then
        // stop themselves because isInQueue turns false.
        if (player != null) {
            stopQueueMusic(player)
            tasks[queueProfile.uuid.toString()]?.let {
                it.cancel()
                tasks.remove(queueProfile.uuid.toString())
            }
            val profileManager = plugin.managerHandler.profileManager //ProfileManager
            val profile = profileManager.getProfile(player.uniqueId)    //Profile
            if (profile != null) {
                profile.state = ProfileState.FREE
                player.sendMessage(CC.translate(plugin.mainConfig.config.getString("MESSAGES.LEFT-QUEUE")!!))
            }
        }
    }

    /**
     * Removes a player from the queue
     * @param uuid The player's UUID to remove
     */
    fun removePlayer(uuid: UUID) {
        // Finds the queued entry for this UUID; if none is queued, for example because it was
        // already polled, nothing happens.
        val profile = queueProfiles.firstOrNull { it.uuid == uuid }
        if (profile != null) {
            this.removePlayer(profile)
        }
    }

    /**
     * Gets the queue
     * @return The queue
     */
    fun getQueueProfiles(): ConcurrentLinkedQueue<QueueProfile> {
        // Returns the live queue itself, so callers such as the matchmaking thread poll and add to
        // it directly.
        return queueProfiles
    }

    fun isInQueue(player: Player): Boolean {
        return queueProfiles.any { it.uuid == player.uniqueId }
    }

    /**
     * Cancels any earlier action-bar task for this player before registering a new one, starts the
     * music, then refreshes the action bar every 20 ticks after a one-tick delay; once the player
     * is no longer queued the task cancels and unregisters itself.
     */
    private fun startActionBar(player: Player) {
        tasks[player.uniqueId.toString()]?.cancel()
        this.playQueueMusic(player)
        tasks[player.uniqueId.toString()] = plugin.foliaScheduler.global().runAtFixedRate({ _ ->
            if (isInQueue(player))
                // Falls back to a built-in text when the action-bar message key is absent.
                player.sendActionBar(CC.translate(plugin.mainConfig.config.getString("MESSAGES.JOINED-QUEUE-ACTIONBAR") ?: "&7Searching for a Casual Duel..."))
            else {
                tasks[player.uniqueId.toString()]?.let {
                    it.cancel()
                    tasks.remove(player.uniqueId.toString())
                }
            }
        }, 1, 20)
    }

    /**
     * A track starts only if none is marked playing, so while the player stays queued the 100-tick
     * repeat below just returns early; its real job is to call stopQueueMusic once the player
     * leaves.
     */
    private fun playQueueMusic(player: Player) {
        if (playingMusic.contains(player.uniqueId)) return
        player.playSound(player, jukeboxPlaylist.random(), 1f, 1f)
        playingMusic.add(player.uniqueId)

        tasks["${player.uniqueId}-music"] = plugin.foliaScheduler.global().runAtFixedRate({ _ ->
            if (isInQueue(player)) {
                playQueueMusic(player)
            } else {
                stopQueueMusic(player)
            }
        }, 1, 100)
    }

    private fun stopQueueMusic(player: Player) {
        playingMusic.remove(player.uniqueId)
        tasks["${player.uniqueId}-music"]?.cancel()
        // Stops every playlist sound on the player, because which track was picked is not stored.
        jukeboxPlaylist.forEach { player.stopSound(it) }
    }

    private fun loadSounds() : List<Sound> {
        val sounds = plugin.mainConfig.config.getStringList("SOUNDS.QUEUE").mapNotNull {
            // Names are upper-cased before lookup, and unknown names are dropped silently.
            try { Sound.valueOf(it.uppercase()) } catch (e: Throwable) { null }
        }
        // An empty or fully invalid list falls back to five music discs, so random() always has a
        // choice.
        return sounds.ifEmpty { listOf( Sound.MUSIC_DISC_CHIRP, Sound.MUSIC_DISC_MELLOHI, Sound.MUSIC_DISC_FAR, Sound.MUSIC_DISC_CAT, Sound.MUSIC_DISC_PIGSTEP ) }
    }

}

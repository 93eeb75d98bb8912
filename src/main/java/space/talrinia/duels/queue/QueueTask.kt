/*
 * Runs matchmaking on its own thread in an endless loop, pairing the two oldest queue entries
 * about every 200 ms. It takes entries straight from QueueManager's live queue. Depending on the
 * case, it starts a match in a random free arena, puts the online player back when one player is
 * offline, or sends both players out of the queue when no arena is free. Exceptions in one pass
 * are printed and the loop goes on.
 */
package space.talrinia.duels.queue

import org.bukkit.Bukkit
import space.talrinia.duels.DuelsPlugin
import space.talrinia.duels.data.profile.ProfileState
import space.talrinia.duels.utils.CC

class QueueTask : Thread() {

    private val plugin: DuelsPlugin by lazy { DuelsPlugin.INSTANCE }

    override fun run() {
        while (true) {
            try {
                val queueManager = plugin.managerHandler.queueManager

                val profiles = queueManager.getQueueProfiles()
                // With fewer than two entries no pair can be formed yet, so the thread waits and
                // retries.
                if (profiles.size < 2) {
                    try {
                        sleep(200L)
                    } catch (e: InterruptedException) {
                        e.printStackTrace()
                    }
                    continue
                }
                val playerA = profiles.poll()
                val playerB = profiles.poll()

                // poll can still return null if another thread emptied the queue after the size
                // check.
                if (playerA == null || playerB == null) {
                    try {
                        sleep(200L)
                    } catch (e: InterruptedException) {
                        e.printStackTrace()
                    }
                    continue
                }
                // The arena is picked before checking that both players are online.
                val arena = plugin.managerHandler.arenaManager.getRandomAvailableArena()
                if (arena != null) {
                    val playerABukkit = Bukkit.getPlayer(playerA.uuid)
                    val playerBBukkit = Bukkit.getPlayer(playerB.uuid)
                    if (playerABukkit == null || playerBBukkit == null) {
                        // An online player goes back at the tail of the queue rather than the
                        // head, and waits there for another pairing.
                        if (playerABukkit == null) queueManager.removePlayer(playerA.uuid) else profiles.add(playerA)
                        if (playerBBukkit == null) queueManager.removePlayer(playerB.uuid) else profiles.add(playerB)
                        try {
                            sleep(200L)
                        } catch (e: InterruptedException) {
                            e.printStackTrace()
                        }
                        continue
                    }

                    val profileManager = plugin.managerHandler.profileManager
                    val profileA = profileManager.getProfile(playerA.uuid)
                    val profileB = profileManager.getProfile(playerB.uuid)
                    // Both entries are already out of the queue, so QueueManager's action-bar and
                    // music tasks stop on their next run; if either profile is missing, no match
                    // is made and both players simply leave the queue.
                    if (profileA != null && profileB != null) {
                        profileA.state = ProfileState.MATCH
                        profileB.state = ProfileState.MATCH
                        val matchManager = plugin.managerHandler.matchManager
                        matchManager.createMatch(playerABukkit, playerBBukkit, arena, 15)
                    }

                } else {
                    val playerABukkit = Bukkit.getPlayer(playerA.uuid)
                    if (playerABukkit != null) {
                        // removePlayer resets the profile to FREE and sends the left-queue message
                        // before this notice; an offline player's entry is just discarded.
                        queueManager.removePlayer(playerA)
                        playerABukkit.sendMessage(CC.translate("&cThere are no arenas in this moment."))
                    }
                    val playerBBukkit = Bukkit.getPlayer(playerB.uuid)
                    if (playerBBukkit != null) {
                        queueManager.removePlayer(playerB)
                        playerBBukkit.sendMessage(CC.translate("&cThere are no arenas in this moment."))
                    }
                }

            } catch (e: Exception) {
                e.printStackTrace()
            }
            // Pauses 200 ms after every pass, including after a match was created.
            try {
                sleep(200L)
            } catch (e: InterruptedException) {
                e.printStackTrace()
            }
        }
    }
}

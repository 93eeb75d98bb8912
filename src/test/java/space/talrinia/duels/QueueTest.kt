/*
 * Tests the queue through its menu, its command and direct QueueManager calls. It covers menu size
 * and title from menus config, joining and leaving with the matching sounds and states, and
 * removal on quit. Pairing needs two queued players and a free arena; with none free, both leave
 * the queue. An offline entry is dropped before any pairing.
 */
package space.talrinia.duels

import java.util.UUID
import org.bukkit.Sound
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import space.talrinia.duels.data.profile.ProfileState
import space.talrinia.duels.queue.QueueProfile

class QueueTest {

    @Test
    fun `queue menu queues the player and a second queue command leaves`() {
        val player = Host.join("Quinn")
        // The size is set in menus config before the menu opens, and the open inventory must
        // report 36.
        Host.plugin.menusConfig.config.set("QUEUE-MENU.SIZE", 36)
        player.chat("/queue")
        val view = player.openInventory!!
        assertEquals(36, view.topInventory.size)
        assertEquals(Host.plugin.menusConfig.config.getString("QUEUE-MENU.TITLE")!!.replace("&", "§"), view.title)
        val lore = view.topInventory.getItem(11)!!.itemMeta!!.lore!!
        // Slot 11's lore shows 0ms, with no % placeholder left unreplaced.
        assertTrue(lore.any { it.contains("0ms") } && lore.none { it.contains("%") }, lore.toString())

        // Clicking slot 11 closes the menu and sets the profile to QUEUE.
        player.click(11)
        assertNull(player.openInventory)
        assertEquals(ProfileState.QUEUE, Host.profile(player)!!.state)
        assertEquals(Host.message("JOINED-QUEUE"), player.messages.last())
        // After 21 ticks in the queue, the player has received both an action bar and a sound.
        Host.tick(21)
        assertTrue(player.actionBars.isNotEmpty() && player.sounds.isNotEmpty())

        // /queue while queued leaves the queue and stops MUSIC_DISC_CAT.
        player.chat("/queue")
        assertEquals(Host.message("LEFT-QUEUE"), player.messages.last())
        assertEquals(ProfileState.FREE, Host.profile(player)!!.state)
        assertTrue(player.stoppedSounds.contains(Sound.MUSIC_DISC_CAT))
        assertFalse(Host.plugin.managerHandler.queueManager.isInQueue(player))
    }

    @Test
    fun `menu close button closes and quitting leaves the queue`() {
        val player = Host.join("Quincy")
        player.chat("/queue")
        // Slot 15 closes the menu without queueing.
        player.click(15)
        assertNull(player.openInventory)
        Host.plugin.managerHandler.queueManager.addPlayer(player)
        // Quitting must remove the player's QueueProfile.
        player.quit()
        assertTrue(Host.plugin.managerHandler.queueManager.getQueueProfiles().none { it.uuid == player.uniqueId })
    }

    @Test
    fun `two queued players are paired onto a free arena, or both leave when none is free`() {
        val arenas = Host.plugin.managerHandler.arenaManager
        Host.alpha
        // With alpha occupied, both queued players get the no-arenas message, leave the queue and
        // become FREE.
        arenas.occupyArena("alpha")
        val a = Host.join("Nora")
        val b = Host.join("Nils")
        Host.plugin.managerHandler.queueManager.addPlayer(a)
        Host.plugin.managerHandler.queueManager.addPlayer(b)
        Host.waitUntil { b.messages.contains("§cThere are no arenas in this moment.") }
        assertTrue(a.messages.contains("§cThere are no arenas in this moment."))
        assertFalse(Host.plugin.managerHandler.queueManager.isInQueue(a))
        assertEquals(ProfileState.FREE, Host.profile(a)!!.state)
        arenas.freeArena("alpha")

        val queue = Host.plugin.managerHandler.queueManager.getQueueProfiles()
        val c = Host.join("Paula")
        val d = Host.join("Pedro")
        // This QueueProfile has a random UUID with no player behind it and is added to the list
        // directly. Once C is queued, the list must hold exactly one entry, and not this one.
        val offline = QueueProfile(UUID.randomUUID())
        queue.add(offline)
        Host.plugin.managerHandler.queueManager.addPlayer(c)
        Host.waitUntil { queue.size == 1 && offline !in queue }
        Host.plugin.managerHandler.queueManager.addPlayer(d)
        // Adding D pairs it with C onto alpha.
        Host.waitUntil { Host.profile(c)!!.state == ProfileState.MATCH && c.titles.isNotEmpty() }
        // 101 ticks pass before C's stopped sounds are checked.
        Host.tick(101)
        assertTrue(c.stoppedSounds.isNotEmpty())
        val match = Host.plugin.managerHandler.matchManager.getMatchByPlayer(c.uniqueId)!!
        assertEquals(setOf(c.uniqueId, d.uniqueId), setOf(match.playerA, match.playerB))
        // A queued match gets a 900-second time limit.
        assertEquals(900, match.timeLimit)
        assertFalse(arenas.isArenaAvailable("alpha"))
        c.chat("/leave")
        // 1300 ticks is more than the 1220 the loot phase takes, so alpha is free afterwards.
        Host.tick(1300)
        assertTrue(arenas.isArenaAvailable("alpha"))
    }
}

/*
 * Plays whole matches on alpha through Host.matchOf. It checks spawns, effects, the countdown and
 * the time-limit end, then forfeits by /leave, death and quit. It also covers a declared winner,
 * draw requests, and a failed schematic paste. Most tests finish by ticking 20 * 61 = 1220 ticks,
 * so the loot phase ends and alpha is free again for the next matchOf. The failed-paste test
 * instead occupies alpha itself and frees it at the end.
 */
package space.talrinia.duels

import java.io.File
import org.bukkit.Sound
import org.bukkit.potion.PotionEffectType
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.bukkit.Location
import space.talrinia.duels.data.profile.ProfileState

class MatchTest {
    private val matches get() = Host.plugin.managerHandler.matchManager
    private val arenas get() = Host.plugin.managerHandler.arenaManager

    @Test
    fun `match start places both players, counts down and ends at the time limit`() {
        val (a, b) = Host.matchOf("Tara", "Theo")
        val arena = arenas.getArena("alpha")!!
        assertEquals(arena.spawnA, a.teleports.last())
        assertEquals(arena.spawnB, b.teleports.last())
        // The last effect applied is damage resistance. The action bar names the opponent next to
        // 0.00%.
        assertEquals(PotionEffectType.DAMAGE_RESISTANCE, a.effects.last().type)
        assertTrue(a.actionBars.any { it.contains("Theo") && it.contains("0.00%") }, a.actionBars.toString())
        Host.tick(2)
        assertTrue(b.sounds.contains(Sound.BLOCK_BEACON_POWER_SELECT))

        // 20 * 901 = 18020 ticks, which is 901 seconds: one second past the 900-second limit of a
        // queued match.
        Host.tick(20 * 901)
        val notice = Host.message("TIME_REMAINING_NOTIFICATION")
        val countdown = listOf(60, 30, 15, 10, 5, 4, 3, 2, 1).map { notice.replace("%seconds%", "$it") }
        // Filtering keeps only countdown lines. Equality with the list means each notice arrived
        // exactly once and in this order.
        assertEquals(countdown, a.messages.filter { it in countdown })
        assertTrue(a.messages.last().contains("Time limit reached"), a.messages.last())
        assertNull(matches.getMatchByPlayer(a.uniqueId))
        // When time runs out, the match is gone, both players are back at spawn, B is FREE and
        // alpha is available again.
        assertEquals(Host.spawn, a.teleports.last())
        assertEquals(Host.spawn, b.teleports.last())
        assertEquals(ProfileState.FREE, Host.profile(b)!!.state)
        assertTrue(arenas.isArenaAvailable("alpha"))
    }

    @Test
    fun `leave gives the opponent a forfeit win, loot time, then spawn`() {
        val (a, b) = Host.matchOf("Lena", "Leo")
        // After /leave, the leaver has 0 wins, 1 loss, 0 streak and is FREE. The opponent has 1
        // win, 0 losses, a streak of 1 and is LOOTING.
        a.chat("/leave")
        assertEquals(Host.message("LEAVE_SUCCESS"), a.messages.last())
        assertEquals(Host.spawn, a.teleports.last())
        Host.profile(a)!!.apply { assertEquals(listOf(0, 1, 0, ProfileState.FREE), listOf(wins, losses, winStreak, state)) }
        Host.profile(b)!!.apply { assertEquals(listOf(1, 0, 1, ProfileState.LOOTING), listOf(wins, losses, winStreak, state)) }
        // Three ticks pass before checking the winner message and level-up sound.
        Host.tick(3)
        assertTrue(b.messages.contains(Host.message("MATCH_WINNER_MESSAGE")))
        assertTrue(b.sounds.contains(Sound.ENTITY_PLAYER_LEVELUP))
        // Damage to the looting winner is cancelled.
        assertTrue(b.damage(5.0).isCancelled)

        // After 61 seconds of looting, the winner is sent to spawn, becomes FREE and alpha is
        // freed.
        Host.tick(20 * 61)
        assertTrue(b.actionBars.any { it.contains("1") })
        assertEquals(Host.spawn, b.teleports.last())
        assertEquals(ProfileState.FREE, Host.profile(b)!!.state)
        assertTrue(arenas.isArenaAvailable("alpha"))
        a.chat("/leave")
        // A second /leave outside a match is answered with LEAVE_NOT_IN_MATCH.
        assertEquals(Host.message("LEAVE_NOT_IN_MATCH"), a.messages.last())
    }

    @Test
    fun `death and quit end the match by forfeit too`() {
        val (a, b) = Host.matchOf("Dora", "Dan")
        // A's death gives B the win and A the loss. B then quits; the match is removed and alpha
        // freed.
        a.die()
        assertEquals(1, Host.profile(b)!!.wins)
        assertEquals(1, Host.profile(a)!!.losses)
        b.quit()
        assertNull(matches.getMatchByPlayer(b.uniqueId))
        assertTrue(arenas.isArenaAvailable("alpha"))

        val (c, d) = Host.matchOf("Quentin", "Quade")
        // Quitting mid-match gives the other player the win. The 61-second tick clears the loot
        // phase.
        c.quit()
        assertEquals(1, Host.profile(d)!!.wins)
        Host.tick(20 * 61)
    }

    @Test
    fun `declared winner gets the win, end commands run from the console`() {
        val (a, b) = Host.matchOf("Wendy", "Walt")
        val match = matches.getMatchByPlayer(a.uniqueId)!!
        // The winner is declared by match id. The end command "say A duel has ended" must appear
        // among the console-dispatched commands.
        matches.setWinner(match.id, b.uniqueId)
        assertEquals(1, Host.profile(b)!!.wins)
        assertEquals(ProfileState.LOOTING, Host.profile(b)!!.state)
        assertEquals(listOf(1, 0, ProfileState.FREE), Host.profile(a)!!.run { listOf(losses, winStreak, state) })
        assertTrue(Host.server.dispatched.contains("say A duel has ended"))
        assertEquals(Host.spawn, a.teleports.last())
        // Once a winner is set, /draw from both players neither ties the match nor changes the
        // winner.
        a.chat("/draw")
        b.chat("/draw")
        assertFalse(b.messages.contains(Host.message("DRAW_MATCH_TIED")))
        assertEquals(b.uniqueId, match.winner)
        Host.tick(20 * 61)
        assertEquals(Host.spawn, b.teleports.last())
        assertTrue(arenas.isArenaAvailable("alpha"))
    }

    @Test
    fun `draw is asked, refused twice, expires, then accepted`() {
        val (a, b) = Host.matchOf("Dina", "Dirk")
        a.chat("/draw")
        assertEquals(Host.message("DRAW_REQUEST_RECEIVED"), b.messages.last())
        // A second request from the same player is refused. The request expires after 301 ticks.
        a.chat("/draw")
        assertTrue(a.messages.contains(Host.message("DRAW_ALREADY_REQUESTED")))
        Host.tick(301)
        assertEquals(Host.message("DRAW_REQUEST_EXPIRED"), b.messages.last())

        // After the expiry, B asks and A accepts: both get DRAW_MATCH_TIED and move to LOOTING.
        b.chat("/draw")
        a.chat("/draw")
        assertTrue(a.messages.contains(Host.message("DRAW_MATCH_TIED")) && b.messages.contains(Host.message("DRAW_MATCH_TIED")))
        assertEquals(ProfileState.LOOTING, Host.profile(a)!!.state)
        Host.tick(20 * 61)
        assertEquals(Host.spawn, a.teleports.last())
        assertEquals(Host.spawn, b.teleports.last())
        assertEquals(ProfileState.FREE, Host.profile(b)!!.state)
        // /draw outside a match is answered with LEAVE_NOT_IN_MATCH.
        a.chat("/draw")
        assertEquals(Host.message("LEAVE_NOT_IN_MATCH"), a.messages.last())
    }

    @Test
    fun `a failed paste frees the arena and queues both players again`() {
        Host.alpha
        // Occupying alpha leaves no free arena when the players are queued again below.
        arenas.occupyArena("alpha")
        Host.createArena("broken", Location(Host.duels, 100.0, 100.0, 0.0))
        // With its schematic deleted, pasting "broken" fails. The match is created on it directly.
        File(Host.plugin.dataFolder, "schematics/broken.schem").delete()
        val a = Host.join("Fiona")
        val b = Host.join("Finn")
        matches.createMatch(a, b, arenas.getArena("broken")!!, 5)
        Host.waitUntil { a.messages.contains(Host.message("MATCH_CREATION_ERROR")) }
        // Removing "broken" as well means the re-queued players find no arena and get the
        // no-arenas message.
        arenas.removeArena("broken")
        assertTrue(b.messages.contains(Host.message("MATCH_CREATION_ERROR")))
        assertTrue(b.messages.contains(Host.message("JOINED-QUEUE")))
        Host.waitUntil { b.messages.contains("§cThere are no arenas in this moment.") }
        assertNull(matches.getMatchByPlayer(a.uniqueId))
        a.quit()
        b.quit()
        // Frees alpha for the tests that follow.
        arenas.freeArena("alpha")
    }
}

/*
 * Drives /duel requests for joined players, through both the request menu and chat commands.
 * Replies are compared with config messages fetched by Host.message, with %target% or %sender%
 * filled in. The first test builds, sends and accepts a request. The second covers refusals,
 * declines and expiry, including expiry after the target has quit.
 */
package space.talrinia.duels

import net.kyori.adventure.text.event.ClickEvent
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class DuelTest {
    private val matches get() = Host.plugin.managerHandler.matchManager

    @Test
    fun `a duel request is built in the menu, sent and accepted`() {
        // Reading Host.alpha makes sure the alpha arena exists, so the menu can offer it.
        Host.alpha
        val alice = Host.join("Ada")
        val bob = Host.join("Ben")
        alice.chat("/duel Ben")
        assertTrue(alice.openInventory!!.title.contains("Ben"))
        // Two clicks on slot 12 step the time choice to 15m. Slot 10 then picks the arena, shown
        // on slot 14, and slot 14 sends the request.
        alice.click(12)
        alice.click(12)
        assertTrue(alice.openInventory!!.topInventory.getItem(12)!!.itemMeta!!.lore!!.any { it.contains("15m") })
        alice.click(10)
        assertTrue(alice.openInventory!!.topInventory.getItem(14)!!.itemMeta!!.lore!!.any { it.contains("alpha") })
        alice.click(14)
        assertEquals(Host.message("DUEL_REQUEST_SENT").replace("%target%", "Ben"), alice.messages.last())
        // The target gets a clickable component that runs /duel accept Ada, along with a hover
        // text.
        assertEquals(ClickEvent.runCommand("/duel accept Ada"), bob.components.last().clickEvent())
        assertTrue(bob.components.last().hoverEvent() != null)

        alice.chat("/duel Ben")
        assertEquals(Host.message("DUEL_PENDING"), alice.messages.last())
        bob.chat("/duel accept Ada")
        // The match starts off the main thread. Bob's first title shows it has started.
        Host.waitUntil { bob.titles.isNotEmpty() }
        val match = matches.getMatchByPlayer(bob.uniqueId)!!
        // The 15m menu choice becomes a timeLimit of 15 * 60 = 900 seconds.
        assertEquals(15 * 60, match.timeLimit)
        assertEquals("alpha", match.arena)
        val carl = Host.join("Cid")
        // A request to a player already in a match is refused with DUEL_TARGET_IN_QUEUE.
        carl.chat("/duel Ben")
        assertEquals(Host.message("DUEL_TARGET_IN_QUEUE").replace("%target%", "Ben"), carl.messages.last())
        alice.chat("/leave")
        // 61 seconds of ticks let the ended match clear before other tests.
        Host.tick(20 * 61)
    }

    @Test
    fun `requests are declined, expire, and are refused for yourself or a missing request`() {
        Host.alpha
        val alice = Host.join("Eve")
        val bob = Host.join("Eli")
        // A request to oneself is refused. Accepting when no request exists gives DUEL_NO_REQUEST.
        alice.chat("/duel Eve")
        assertEquals(Host.message("DUEL_SELF"), alice.messages.last())
        bob.chat("/duel accept Eve")
        assertEquals(Host.message("DUEL_NO_REQUEST").replace("%sender%", "Eve"), bob.messages.last())

        alice.chat("/duel Eli")
        alice.click(14)
        bob.chat("/duel decline Eve")
        assertEquals(Host.message("DUEL_REQUEST_DECLINED_TARGET").replace("%sender%", "Eve"), bob.messages.last())
        assertEquals(Host.message("DUEL_REQUEST_DECLINED_SENDER").replace("%target%", "Eli"), alice.messages.last())

        alice.chat("/duel Eli")
        alice.click(14)
        // 601 ticks pass with no answer, and both sides get an expiry message. Accepting
        // afterwards finds no request.
        Host.tick(601)
        assertEquals(Host.message("DUEL_REQUEST_EXPIRED_SENDER").replace("%target%", "Eli"), alice.messages.last())
        assertEquals(Host.message("DUEL_REQUEST_EXPIRED_TARGET").replace("%sender%", "Eve"), bob.messages.last())
        bob.chat("/duel accept Eve")
        assertEquals(Host.message("DUEL_NO_REQUEST").replace("%sender%", "Eve"), bob.messages.last())

        alice.chat("/duel Eli")
        alice.click(14)
        // The target quits while the request is pending. The sender still gets the expiry message
        // after 601 ticks.
        bob.quit()
        Host.tick(601)
        assertEquals(Host.message("DUEL_REQUEST_EXPIRED_SENDER").replace("%target%", "Eli"), alice.messages.last())
    }
}

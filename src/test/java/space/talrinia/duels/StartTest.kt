/*
 * Checks one start-up of the plugin taken from Host: four config files must exist under
 * plugins/DonutDuels, the duels world must be hard, at time 6000, with daylight cycle and fall
 * damage off, and the plugin must end disabled after logging a licence failure.
 */
package space.talrinia.duels

import java.io.File
import org.bukkit.Difficulty
import org.bukkit.GameRule
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class StartTest {

    @Test
    fun `start copies the configs, creates the duels world and is refused by the licence check`() {
        val plugin = Host.plugin
        listOf("config.yml", "database.yml", "menus.yml", "arenas.yml").forEach {
            assertTrue(File("plugins/DonutDuels", it).isFile, it)
        }
        val world = Host.duels
        assertEquals(Difficulty.HARD, world.difficulty)
        assertEquals(6000L, world.time)
        assertEquals(false, world.getGameRuleValue(GameRule.DO_DAYLIGHT_CYCLE))
        assertEquals(false, world.getGameRuleValue(GameRule.FALL_DAMAGE))
        // Passing the log as the message prints every logged line when no licence failure is
        // found.
        assertTrue(Host.log.any { it.startsWith("License validation failed: ") }, Host.log.toString())
        assertFalse(plugin.isEnabled)
    }
}

/*
 * Tests arena administration and in-match rules end to end through the shared Host. Admins type
 * /arena and /setSpawnLocation in chat. Each test then reads back arenas.yml, config.yml, the
 * WorldEdit world and ArenaManager state. The match-rule test fires Bukkit events by hand through
 * the plugin manager and checks whether listeners cancelled or changed them. Host keeps one server
 * and plugin for the whole JVM. So tests put shared state back when they finish: the spawn
 * location is written back, and a match is left and ticked out.
 */
package space.talrinia.duels

import com.sk89q.worldedit.WorldEdit
import com.sk89q.worldedit.bukkit.BukkitAdapter
import com.sk89q.worldedit.extent.clipboard.BlockArrayClipboard
import com.sk89q.worldedit.extent.clipboard.io.ClipboardFormats
import com.sk89q.worldedit.math.BlockVector3
import com.sk89q.worldedit.regions.CuboidRegion
import com.sk89q.worldedit.session.ClipboardHolder
import com.sk89q.worldedit.world.block.BlockTypes
import java.io.File
import java.io.FileInputStream
import org.bukkit.Location
import org.bukkit.Material
import org.bukkit.configuration.file.YamlConfiguration
import org.bukkit.event.block.BlockBreakEvent
import org.bukkit.event.block.BlockPlaceEvent
import org.bukkit.event.entity.EntityExplodeEvent
import org.bukkit.event.player.PlayerInteractEvent
import org.bukkit.inventory.ItemStack
import org.bukkit.stub.StubBlock
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import space.talrinia.duels.managers.ArenaManager
import space.talrinia.duels.utils.CC
import space.talrinia.duels.utils.Config
import space.talrinia.duels.utils.LocationUtils

class ArenaTest {
    /**
     * A getter, so each access asks the current ManagerHandler. ProfileStoreTest replaces
     * plugin.managerHandler, and a stored reference would then point at the old managers.
     */
    private val arenas get() = Host.plugin.managerHandler.arenaManager
    /**
     * Loads arenas.yml from disk on every access, so assertions see what the plugin actually
     * saved.
     */
    private val arenasFile get() = YamlConfiguration.loadConfiguration(File(Host.plugin.dataFolder, "arenas.yml"))

    @Test
    fun `arena admin creates, pastes, sets, saves, lists and deletes arenas`() {
        // Joins with server.join, so it does not wait for the profile to load. It is made op,
        // unlike the guest at the end, whose /arena list gets no arena listing.
        val admin = Host.server.join("Ari").apply { op = true }
        admin.chat("/arena world")
        assertEquals(Location(Host.duels, 0.0, 100.0, 0.0), admin.teleports.last())
        admin.teleport(Location(Host.duels, 200.0, 80.0, 0.0))
        // No schematic named "missing" exists, so creation fails. The same command succeeds once
        // writeSchematic has produced gamma.schem.
        admin.chat("/arena create gamma missing")
        assertEquals("§cFailed to create arena", admin.messages.last())
        Host.writeSchematic("gamma")
        admin.chat("/arena create gamma gamma")
        assertEquals("§aArena created successfully", admin.messages.last())
        // Gives the paste two ticks to land. The schematic is a 5x1x5 floor from (0,0,0) to
        // (4,0,4). Pasted at (200,80,0), its far corner is (204,80,4), which is the stone block
        // read below.
        Host.tick(2)
        val weWorld = BukkitAdapter.adapt(Host.duels)
        assertEquals(BlockTypes.STONE, weWorld.getBlock(BlockVector3.at(204, 80, 4)).blockType)
        assertEquals(Location(Host.duels, 200.0, 80.0, 0.0), arenasFile.getLocation("arenas.gamma.paste-location"))

        admin.teleport(Location(Host.duels, 201.0, 81.0, 1.0))
        // The admin stands at (201,81,1) for all four commands, so every key must hold that one
        // location. maxLocation is also checked in memory, not only on disk.
        listOf("setSpawnA", "setSpawnB", "setMinLocation", "setMaxLocation").forEach { admin.chat("/arena $it gamma") }
        listOf("spawn-a", "spawn-b", "min-location", "max-location").forEach {
            assertEquals(Location(Host.duels, 201.0, 81.0, 1.0), arenasFile.getLocation("arenas.gamma.$it"), it)
        }
        assertEquals(Location(Host.duels, 201.0, 81.0, 1.0), arenas.getArena("gamma")!!.maxLocation)

        // This first save must fail, because the admin's WorldEdit session has no selection yet.
        admin.chat("/arena saveSchematic gamma copy")
        assertTrue(admin.messages.contains("§cInvalid schematic selection"))
        // Builds a 2x1x2 selection whose clipboard holds one glass block at (200,80,0). The saved
        // file is read back and that glass block must be in it.
        val region = CuboidRegion(weWorld, BlockVector3.at(200, 80, 0), BlockVector3.at(201, 80, 1))
        val session = WorldEdit.getInstance().sessionManager[BukkitAdapter.adapt(admin)]
        session.setSelection(weWorld, region)
        session.clipboard = ClipboardHolder(BlockArrayClipboard(region).apply { setBlock(BlockVector3.at(200, 80, 0), BlockTypes.GLASS!!.defaultState) })
        admin.chat("/arena saveSchematic gamma copy")
        assertEquals("§aSchematic successfully saved. §7(copy)", admin.messages.last())
        val file = File(Host.plugin.dataFolder, "schematics/copy.schem")
        val saved = ClipboardFormats.findByFile(file)!!.getReader(FileInputStream(file)).use { it.read() }
        assertEquals(BlockTypes.GLASS, saved.getBlock(BlockVector3.at(200, 80, 0)).blockType)

        // The ✓ marker must sit on the same line as gamma.
        admin.chat("/arena list")
        assertTrue(admin.messages.any { it.contains("gamma") && it.contains("✓") })
        admin.chat("/arena delete gamma")
        assertNull(arenas.getArena("gamma"))
        assertFalse(arenasFile.contains("arenas.gamma"))

        // Host.join waits for the profile. Without op, the guest's /arena list must still get some
        // reply, but no line containing "Arenas".
        val guest = Host.join("Gus")
        guest.chat("/arena list")
        assertFalse(guest.messages.any { it.contains("Arenas") })
        assertTrue(guest.messages.isNotEmpty())
    }

    @Test
    fun `arena bounds outlive a restart, and an arena without bounds is cleared at the schematic's size`() {
        val admin = Host.server.join("Bo").apply { op = true }
        admin.teleport(Location(Host.duels, 300.0, 80.0, 0.0))
        Host.writeSchematic("delta")
        admin.chat("/arena create delta delta")
        // Drops delta from the manager only. The restarted manager below still finds delta, so
        // arenas.yml keeps it.
        Host.plugin.managerHandler.arenaManager.removeArena("delta")
        val at = Location(Host.duels, 400.0, 80.0, 0.0)
        // Writes epsilon straight into the config with no min-location or max-location keys,
        // giving an arena without bounds.
        mapOf("world" to "duels", "schematic" to "delta", "paste-location" to at, "spawn-a" to at, "spawn-b" to at)
            .forEach { (key, value) -> Host.plugin.arenasConfig.config.set("arenas.epsilon.$key", value) }
        Host.plugin.arenasConfig.save()
        val weWorld = BukkitAdapter.adapt(Host.duels)
        // Places glass at (406,81,0). After epsilon is pasted at (400,80,0), this block must be
        // air.
        weWorld.setBlock(BlockVector3.at(406, 81, 0), BlockTypes.GLASS!!.defaultState)

        // A new Config and ArenaManager stand in for a restart; both read arenas.yml afresh from
        // disk.
        Host.plugin.arenasConfig = Config("arenas", Host.plugin)
        val restarted = ArenaManager()
        // Waits 121 ticks, as Host's start-up does, before asking the restarted manager for its
        // arenas.
        Host.tick(121)
        // delta was only created at (300,80,0) and never given bounds by command. After the
        // restart, that point is still its minLocation.
        assertEquals(Location(Host.duels, 300.0, 80.0, 0.0), restarted.getArena("delta")!!.minLocation)
        val pasted = restarted.pasteSchematicAsync("epsilon")
        // pasteSchematicAsync returns a future. waitUntil ticks the server until it completes,
        // then the result must be true.
        Host.waitUntil { pasted.isDone }
        assertTrue(pasted.get())
        assertEquals(BlockTypes.AIR, weWorld.getBlock(BlockVector3.at(406, 81, 0)).blockType)
    }

    @Test
    fun `spawn location is saved to config yml and read back`() {
        // Guy is not op, so /setSpawnLocation must leave the spawn at (0.5,100,0.5).
        Host.join("Guy").apply { teleport(Location(Host.duels, 5.0, 90.0, 5.0)) }.chat("/setSpawnLocation")
        assertEquals(Location(Host.server.getWorld("world"), 0.5, 100.0, 0.5), Host.spawn)
        val admin = Host.server.join("Sam").apply { op = true }
        // Yaw 90 and pitch 0 are set, so the round trip through config.yml checks rotation as well
        // as position.
        admin.teleport(Location(Host.server.getWorld("world"), 10.5, 64.0, -3.5, 90f, 0f))
        admin.chat("/setSpawnLocation")
        val saved = YamlConfiguration.loadConfiguration(File(Host.plugin.dataFolder, "config.yml")).getString("LOCATIONS.SPAWN-LOCATION")!!
        assertEquals(Location(Host.server.getWorld("world"), 10.5, 64.0, -3.5, 90f, 0f), LocationUtils.getLocation(saved))
        // Jo quits while in the duels world. On rejoining, one tick later, Jo must be teleported
        // to the saved spawn.
        val inDuels = Host.join("Jo").apply { teleport(Location(Host.duels, 0.0, 0.0, 0.0)) }
        inDuels.quit()
        val back = Host.server.join("Jo")
        Host.tick()
        assertEquals(Location(Host.server.getWorld("world"), 10.5, 64.0, -3.5, 90f, 0f), back.teleports.last())
        // Writes the earlier spawn back, so later tests start from the same config.
        LocationUtils.saveLocation(Location(Host.server.getWorld("world"), 0.5, 100.0, 0.5), "LOCATIONS.SPAWN-LOCATION")
    }

    @Test
    fun `match rules deny blocks, items and commands, protect blocks and translate colours`() {
        val (a, b) = Host.matchOf("Rita", "Rob")
        // Placing TNT inside a match is cancelled and answered with CANT-PLACE-BLOCK.
        val place = BlockPlaceEvent(StubBlock(Host.duels, 1, 101, 1, Material.TNT), a).also { Host.server.pluginManager.callEvent(it) }
        assertTrue(place.isCancelled)
        assertEquals(Host.message("CANT-PLACE-BLOCK"), a.messages.last())
        val use = PlayerInteractEvent(a, ItemStack(Material.LAVA_BUCKET)).also { Host.server.pluginManager.callEvent(it) }
        assertTrue(use.isCancelled)
        val broken = BlockBreakEvent(StubBlock(Host.duels, 1, 100, 1, Material.BEDROCK), a).also { Host.server.pluginManager.callEvent(it) }
        assertTrue(broken.isCancelled)
        // The list is mutable so a listener can edit it. After the explosion event, only the stone
        // block must remain.
        val blocks = mutableListOf<org.bukkit.block.Block>(StubBlock(Host.duels, 0, 100, 0, Material.OBSIDIAN), StubBlock(Host.duels, 0, 100, 1, Material.STONE))
        Host.server.pluginManager.callEvent(EntityExplodeEvent(a, blocks))
        assertEquals(listOf(Material.STONE), blocks.map { it.type })

        // Plain /spawn, namespaced /essentials:home and mixed-case /ess:Spawn are all blocked.
        // None of them reaches the server's dispatched commands.
        a.chat("/spawn")
        assertEquals(Host.message("BLOCKED-COMMAND"), a.messages.last())
        a.chat("/essentials:home")
        assertEquals(Host.message("BLOCKED-COMMAND"), a.messages.last())
        a.chat("/ess:Spawn")
        assertEquals(Host.message("BLOCKED-COMMAND"), a.messages.last())
        assertTrue(Host.server.dispatched.none { it.startsWith("spawn") || it.startsWith("ess") })
        // Damage between the two fighters is not cancelled during the match.
        assertFalse(b.damage(1.0).isCancelled)
        a.chat("/leave")
        // 20 * 61 = 1220 ticks, which is 61 seconds at 20 ticks per second. This lets the match
        // left above finish, so later tests find alpha free.
        Host.tick(20 * 61)

        // Turns &#RRGGBB into §x followed by each hex digit prefixed with §, and turns &l into §l.
        assertEquals("§x§F§F§0§0§A§AHi §lthere", CC.translate("&#FF00AAHi &lthere"))
    }
}

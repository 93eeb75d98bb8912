/*
 * Keeps an in-memory registry of duel arenas loaded from the arenas config, and rebuilds an
 * arena's structure by clearing its area and pasting its WorldEdit schematic. The constructor
 * creates the schematics folder and schedules loadArenas on the global scheduler. Until that runs,
 * the arena map is empty. createArena writes to both the map and the config, while the updateArena
 * methods replace only the in-memory record. pasteSchematicAsync clears and pastes on an async
 * task, then moves to the paste location's region scheduler to remove entities before it completes
 * its future. A separate set of arena names tracks which arenas are in use, and isArenaAvailable
 * and getRandomAvailableArena read it.
 */
package space.talrinia.duels.managers

import com.sk89q.worldedit.WorldEdit
import com.sk89q.worldedit.bukkit.BukkitAdapter
import com.sk89q.worldedit.extent.clipboard.Clipboard
import com.sk89q.worldedit.extent.clipboard.io.ClipboardFormats
import com.sk89q.worldedit.function.operation.Operations
import com.sk89q.worldedit.math.BlockVector3
import com.sk89q.worldedit.regions.CuboidRegion
import com.sk89q.worldedit.session.ClipboardHolder
import com.sk89q.worldedit.world.block.BlockTypes
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.util.Collections
import java.util.concurrent.CompletableFuture
import java.util.concurrent.ConcurrentHashMap
import org.bukkit.Location
import org.bukkit.entity.EntityType
import org.bukkit.entity.Player
import org.bukkit.util.BoundingBox
import space.talrinia.duels.DuelsPlugin
import space.talrinia.duels.data.arena.Arena
import space.talrinia.duels.utils.CC

class ArenaManager {

    /**
     * Although this is lazy, schematicsFolder reads it during construction, so
     * DuelsPlugin.INSTANCE must already be set when an ArenaManager is created.
     */
    private val plugin: DuelsPlugin by lazy { DuelsPlugin.INSTANCE }
    /**
     * Maps each arena name to its Arena. It is a concurrent map because the async paste task reads
     * it while other code may replace entries.
     */
    private val arenas = ConcurrentHashMap<String, Arena>()
    /**
     * Holds the names of arenas in use. A name can be present without a matching arena, because
     * occupyArena does not check the map.
     */
    private val occupiedArenas = Collections.newSetFromMap(ConcurrentHashMap<String, Boolean>())
    /**
     * Every schematic is stored here as "<name>.schem", and both saving and loading build the path
     * the same way.
     */
    private val schematicsFolder = File(plugin.dataFolder, "schematics")

    init {
        if (!schematicsFolder.exists()) {
            plugin.logger.info("Creating schematics folder...")
            if (schematicsFolder.mkdirs()) {
                plugin.logger.info("Schematics folder created successfully")
            } else {
                plugin.logger.warning("Failed to create schematics folder")
            }
        } else {
            plugin.logger.info("Schematics folder already exists")
        }
        // Loading is deferred, so getArena and getRandomAvailableArena return null until it runs.
        // Any world named in the config must be loaded by then, or its arena is skipped.
        plugin.foliaScheduler.global().runDelayed({ _ -> initialize() }, 120L)
    }

    private fun initialize() {
        loadArenas()
        plugin.logger.info("ArenaManager: Initialized with ${arenas.size} arenas")
    }

    private fun loadArenas() {
        // If the "arenas" section is missing, nothing is loaded and the map stays empty.
        val arenasConfig = plugin.arenasConfig.config.getConfigurationSection("arenas") ?: return

        // getKeys(false) returns only the direct children, so each key is one arena name.
        for (arenaName in arenasConfig.getKeys(false)) {
            val section = arenasConfig.getConfigurationSection(arenaName) ?: continue

            // A missing world entry falls back to a world named "world".
            val world = plugin.server.getWorld(section.getString("world", "world") ?: "world")
            if (world == null) {
                plugin.logger.warning("Arena '$arenaName' has invalid world")
                continue
            }

            val schematicName = section.getString("schematic")
            // Only a missing or empty name is rejected here. Unlike createArena, this check does
            // not confirm that the .schem file exists.
            if (schematicName.isNullOrEmpty()) {
                plugin.logger.warning("Arena '$arenaName' has no schematic defined")
                continue
            }

            val pasteLocation = section.getLocation("paste-location")
            if (pasteLocation == null) {
                plugin.logger.warning("Arena '$arenaName' has invalid paste location")
                continue
            }

            val spawnA = section.getLocation("spawn-a")
            val spawnB = section.getLocation("spawn-b")
            // The min and max locations are optional and may be null. In that case
            // pasteSchematicAsync derives the bounds from the clipboard size.
            val minLocation = section.getLocation("min-location")
            val maxLocation = section.getLocation("max-location")

            if (spawnA == null || spawnB == null) {
                plugin.logger.warning("Arena '$arenaName' has invalid spawn points")
                continue
            }

            val arena = Arena(
                name = arenaName,
                schematicName = schematicName,
                world = world,
                pasteLocation = pasteLocation,
                spawnA = spawnA,
                spawnB = spawnB,
                minLocation = minLocation,
                maxLocation = maxLocation)

            // If an entry already exists under the same name, it is overwritten.
            arenas[arenaName] = arena
            plugin.logger.info("Loaded arena: $arenaName")
        }
    }

    fun createArena(
        name: String,
        schematicName: String,
        pasteLocation: Location,
        spawnA: Location,
        spawnB: Location,
        minLocation: Location,
        maxLocation: Location
    ): Boolean {
        // A missing schematic returns false before the map or the config is touched.
        val schematicFile = File(schematicsFolder, "$schematicName.schem")
        if (!schematicFile.exists()) return false

        val world = pasteLocation.world ?: return false

        val arena = Arena(
            name = name,
            schematicName = schematicName,
            world = world,
            pasteLocation = pasteLocation,
            spawnA = spawnA,
            spawnB = spawnB,
            minLocation = minLocation,
            maxLocation = maxLocation
        )

        // Any arena already registered under this name is replaced.
        arenas[name] = arena

        val config = plugin.arenasConfig.config
        val arenaPath = "arenas.$name"
        // The world is stored by name, and loadArenas resolves that name back through getWorld.
        config.set("$arenaPath.world", pasteLocation.world?.name)
        config.set("$arenaPath.schematic", schematicName)
        config.set("$arenaPath.paste-location", pasteLocation)
        config.set("$arenaPath.spawn-a", spawnA)
        config.set("$arenaPath.spawn-b", spawnB)
        config.set("$arenaPath.min-location", minLocation)
        config.set("$arenaPath.max-location", maxLocation)
        // This is the only place arena data is persisted. The spawn, min and max updates further
        // down do not save.
        plugin.arenasConfig.save()

        return true
    }

    fun saveSchematic(player: Player, schematicName: String): Boolean {
        try {
            val actor = BukkitAdapter.adapt(player)
            val worldEdit = WorldEdit.getInstance()
            val session = worldEdit.sessionManager[actor]

            // A selection is required, but the content written to the file comes from the
            // clipboard, so the player must also have copied.
            val selection = session.getSelection(BukkitAdapter.adapt(player.world))
            if (selection == null) {
                player.sendMessage(CC.translate("&cInvalid schematic selection"))
                return false
            }

            val clipboard = session.clipboard

            if (clipboard == null) {
                player.sendMessage(CC.translate("&cYou need to copy a selection (//copy)"))
                return false
            }

            val file = File(schematicsFolder, "$schematicName.schem")
            // The file is always written in the format registered under the "sponge" alias,
            // whatever format the clipboard came from.
            val format = ClipboardFormats.findByAlias("sponge")
            if (format == null) {
                player.sendMessage(CC.translate("&cInvalid schematic format"))
                return false
            }

            // An existing file with the same name is overwritten, and use closes the writer even
            // if the write throws.
            format.getWriter(FileOutputStream(file)).use { writer ->
                writer.write(clipboard.clipboard)
            }

            player.sendMessage(CC.translate("&aSchematic saved successfully"))
            return true

        } catch (e: Exception) {
            // Any failure is reported to the player with the exception message, and the method
            // returns false.
            player.sendMessage(CC.translate("&cError saving schematic: ${e.message}"))
            e.printStackTrace()
            return false
        }
    }

    private fun loadSchematicFromFile(schematicName: String): Clipboard? {
        return try {
            val file = File(schematicsFolder, "$schematicName.schem")
            if (!file.exists()) {
                plugin.logger.warning("Schematic file not found: $schematicName.schem")
                return null
            }

            // The reader format is detected from the file itself, so a file saved in another
            // supported format still loads.
            val format = ClipboardFormats.findByFile(file) ?: run {
                plugin.logger.warning("Unknown schematic format for file: ${file.name}")
                return null
            }

            // The clipboard read here becomes the value of the try expression, and use closes the
            // stream.
            format.getReader(FileInputStream(file)).use { reader ->
                reader.read()
            }
        } catch (e: Exception) {
            plugin.logger.severe("Failed to load schematic: $schematicName")
            e.printStackTrace()
            // Any exception while reading yields null, which callers treat as a failed load.
            null
        }
    }

    fun pasteSchematicAsync(arenaName: String): CompletableFuture<Boolean> {
        val future = CompletableFuture<Boolean>()

        // For an unknown arena, the future is completed with false right away, before any async
        // work starts.
        val arena = arenas[arenaName] ?: run {
            future.complete(false)
            return future
        }

        // The future is returned before this task runs. Every path inside completes it, with true
        // only after entity cleanup.
        plugin.foliaScheduler.async().runNow { _ ->
            try {
                val clipboard = loadSchematicFromFile(arena.schematicName) ?: run {
                    plugin.logger.warning("Failed to load schematic: ${arena.schematicName}")
                    future.complete(false)
                    // return@runNow leaves only this lambda, after the future has already been
                    // completed with false.
                    return@runNow
                }

                val world = BukkitAdapter.adapt(arena.world)
                val pasteVector = BlockVector3.at(
                    arena.pasteLocation.x,
                    arena.pasteLocation.y,
                    arena.pasteLocation.z
                )

                // Both the min and max locations must be set. If only one is set, the bounds come
                // from the clipboard size instead.
                val useDefinedBoundaries = arena.minLocation != null && arena.maxLocation != null

                val minX: Double
                val minY: Double
                val minZ: Double
                val maxX: Double
                val maxY: Double
                val maxZ: Double

                if (useDefinedBoundaries) {
                    minX = arena.minLocation!!.x()
                    minY = arena.minLocation!!.y
                    minZ = arena.minLocation!!.z
                    maxX = arena.maxLocation!!.x()
                    maxY = arena.maxLocation!!.y
                    maxZ = arena.maxLocation!!.z
                } else {
                    // The box starts at the paste point and extends by the clipboard size. For
                    // example, a paste at (100, 64, 200) with a region of width 31, height 10 and
                    // length 21 gives a max of (131, 74, 221).
                    val region = clipboard.region
                    val width = region.width
                    val height = region.height
                    val length = region.length

                    minX = pasteVector.x().toDouble()
                    minY = pasteVector.y().toDouble()
                    minZ = pasteVector.z().toDouble()
                    maxX = minX + width
                    maxY = minY + height
                    maxZ = minZ + length
                }

                val editSession = WorldEdit.getInstance().newEditSession(world)
                try {
                    // Clear the arena area with a small margin before pasting
                    val cleanRegion = CuboidRegion(
                        world,
                        BlockVector3.at(minX.toInt() - 2, minY.toInt() - 2, minZ.toInt() - 2),
                        BlockVector3.at(maxX.toInt() + 2, maxY.toInt() + 2, maxZ.toInt() + 2)
                    )
                    editSession.setBlocks(cleanRegion, BlockTypes.AIR!!.defaultState)
                    // The air fill is flushed first, so the clearing is applied before the paste
                    // writes into the same blocks.
                    editSession.flushQueue()

                    val operation = ClipboardHolder(clipboard)
                        .createPaste(editSession)
                        .to(pasteVector)
                        .ignoreAirBlocks(false)
                        .build()

                    Operations.complete(operation)
                    editSession.flushQueue()
                } finally {
                    // The session is closed even if the paste throws, and that exception then
                    // reaches the outer catch, which completes the future with false.
                    editSession.close()
                }

                // Remove leftover non-player entities around the arena on its region's thread
                plugin.foliaScheduler.region(arena.pasteLocation).run { _ ->
                    try {
                        val bukkitWorld = arena.world
                        // This box uses a margin of 5, wider than the margin of 2 used for
                        // clearing blocks.
                        val boundingBox = BoundingBox(
                            minX - 5.0, minY - 5.0, minZ - 5.0,
                            maxX + 5.0, maxY + 5.0, maxZ + 5.0
                        )

                        var itemsRemoved = 0
                        var entitiesRemoved = 0

                        // Every entity in the box except players is removed, whether it is a
                        // dropped item or any other type.
                        bukkitWorld.getNearbyEntities(boundingBox).forEach { entity ->
                            if (entity.type != EntityType.PLAYER) {
                                if (entity.type == EntityType.DROPPED_ITEM) {
                                    itemsRemoved++
                                    entity.remove()
                                } else {
                                    entitiesRemoved++
                                    entity.remove()
                                }
                            }
                        }
                        // Completing here means both the block work and the entity cleanup are
                        // finished when callers see true.
                        future.complete(true)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        future.complete(false)
                    }
                }

            } catch (e: Exception) {
                e.printStackTrace()
                future.complete(false)
            }
        }

        return future
    }

    fun removeArena(arenaName: String) {
        // The arena is removed only from memory. Its entry stays in arenasConfig, so loadArenas
        // brings it back on the next start.
        arenas.remove(arenaName)
        // The occupancy mark is dropped too, so a later arena with the same name starts out free.
        occupiedArenas.remove(arenaName)

        plugin.logger.info("Removed arena: $arenaName")
    }

    fun updateArenaSpawnA(arenaName: String, location: Location) {
        val arena = arenas[arenaName] ?: return
        // Every constructor argument is copied from the old record except spawnA. If a field is
        // added to Arena, all four update methods must copy it.
        val updatedArena = Arena(
            name = arena.name,
            schematicName = arena.schematicName,
            world = arena.world,
            pasteLocation = arena.pasteLocation,
            spawnA = location,
            spawnB = arena.spawnB,
            minLocation = arena.minLocation,
            maxLocation = arena.maxLocation
        )
        // Only the map is changed, and this method does not write arenasConfig.
        arenas[arenaName] = updatedArena

        plugin.logger.info("Updated spawn A for arena: $arenaName")
    }

    fun updateArenaSpawnB(arenaName: String, location: Location) {
        val arena = arenas[arenaName] ?: return
        // Every field is copied except spawnB, which gets the new location.
        val updatedArena = Arena(
            name = arena.name,
            schematicName = arena.schematicName,
            world = arena.world,
            pasteLocation = arena.pasteLocation,
            spawnA = arena.spawnA,
            spawnB = location,
            minLocation = arena.minLocation,
            maxLocation = arena.maxLocation
        )
        // This is in-memory only, like the spawn A update.
        arenas[arenaName] = updatedArena

        plugin.logger.info("Updated spawn B for arena: $arenaName")
    }

    fun updateArenaMinLocation(arenaName: String, location: Location) {
        val arena = arenas[arenaName] ?: return
        // Every field is copied except minLocation. Setting it can make pasteSchematicAsync switch
        // to the configured bounds once maxLocation is also set.
        val updatedArena = Arena(
            name = arena.name,
            schematicName = arena.schematicName,
            world = arena.world,
            pasteLocation = arena.pasteLocation,
            spawnA = arena.spawnA,
            spawnB = arena.spawnB,
            minLocation = location,
            maxLocation = arena.maxLocation
        )
        // This is in-memory only. Nothing is written to arenasConfig.
        arenas[arenaName] = updatedArena

        plugin.logger.info("Updated min location for arena: $arenaName")
    }

    fun updateArenaMaxLocation(arenaName: String, location: Location) {
        val arena = arenas[arenaName] ?: return
        // Every field is copied except maxLocation, which completes the configured bounds if
        // minLocation is set.
        val updatedArena = Arena(
            name = arena.name,
            schematicName = arena.schematicName,
            world = arena.world,
            pasteLocation = arena.pasteLocation,
            spawnA = arena.spawnA,
            spawnB = arena.spawnB,
            minLocation = arena.minLocation,
            maxLocation = location
        )
        // This is in-memory only. Nothing is written to arenasConfig.
        arenas[arenaName] = updatedArena

        plugin.logger.info("Updated max location for arena: $arenaName")
    }

    fun prepareArenaForMatch(arenaName: String): CompletableFuture<Boolean> {
        // The arena is marked occupied before the paste starts, so getRandomAvailableArena skips
        // it meanwhile. The mark stays set even if the future completes with false.
        occupiedArenas.add(arenaName)
        println("added: $arenaName")
        return pasteSchematicAsync(arenaName)
    }

    fun occupyArena(arenaName: String) {
        // The name is added whether or not an arena with that name is registered.
        occupiedArenas.add(arenaName)
    }

    fun freeArena(arenaName: String) {
        occupiedArenas.remove(arenaName)
    }

    fun isArenaAvailable(arenaName: String): Boolean {
        // The arena must be registered and not marked occupied. Unknown names return false.
        return !occupiedArenas.contains(arenaName) && arenas.containsKey(arenaName)
    }

    fun getRandomAvailableArena(): Arena? {
        // This filters a snapshot of the current values and returns null when there are no arenas
        // or all of them are occupied.
        return arenas.values.filter { !occupiedArenas.contains(it.name) }.randomOrNull()
    }

    /**
     * This returns a live view of the map, so later additions and removals show up in it.
     */
    fun getAllArenas(): Collection<Arena> = arenas.values

    /**
     * This returns null for unknown names, including before the delayed load has run.
     */
    fun getArena(name: String): Arena? = arenas[name]
}

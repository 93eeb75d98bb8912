/*
 * Starts and stops the duels plugin. On enable it loads the YAML configs, gets a scheduler from
 * the FoliaCompatibility library and makes sure a void "duels" world exists. It then runs a
 * license check before anything else. Only if that passes are the profile database, handlers and
 * queue task created, and the arenas config is loaded 100 ticks later. Other code reaches these
 * objects through the static INSTANCE, and on disable all profiles are saved.
 */
package space.talrinia.duels

import com.cjcrafter.foliascheduler.FoliaCompatibility
import com.cjcrafter.foliascheduler.ServerImplementation
import java.net.URI
import java.util.Random
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import org.bukkit.Bukkit
import org.bukkit.Difficulty
import org.bukkit.GameRule
import org.bukkit.World
import org.bukkit.WorldCreator
import org.bukkit.WorldType
import org.bukkit.generator.ChunkGenerator
import org.bukkit.plugin.java.JavaPlugin
import space.talrinia.duels.data.profile.ProfileDataProvider
import space.talrinia.duels.database.DatabaseLoader
import space.talrinia.duels.handlers.CommandHandler
import space.talrinia.duels.handlers.ListenerHandler
import space.talrinia.duels.handlers.ManagerHandler
import space.talrinia.duels.queue.QueueTask
import space.talrinia.duels.utils.Config
import space.talrinia.duels.utils.security.HWIDUtil
import space.talrinia.duels.utils.security.License

class DuelsPlugin : JavaPlugin() {

    companion object {
        /**
         * Assigned first thing in onEnable, so reading it any earlier throws
         * UninitializedPropertyAccessException.
         */
        lateinit var INSTANCE: DuelsPlugin

        const val DUELS_WORLD = "duels"
    }

    /**
     * SupervisorJob keeps one failing child coroutine from cancelling its siblings in this scope.
     */
    val coroutineScope = CoroutineScope(Dispatchers.IO + SupervisorJob())

    lateinit var foliaScheduler: ServerImplementation

    lateinit var database: ProfileDataProvider

    lateinit var managerHandler: ManagerHandler
    lateinit var listenerHandler: ListenerHandler
    lateinit var commandHandler: CommandHandler

    /**
     * These three are set by files(), but arenasConfig is set only by the delayed task in
     * onEnable, so reading it in the first 100 ticks throws.
     */
    lateinit var mainConfig: Config
    lateinit var databaseConfig: Config
    lateinit var arenasConfig: Config
    lateinit var menusConfig: Config

    override fun onEnable() {
        INSTANCE = this

        files()

        foliaScheduler = FoliaCompatibility(this).serverImplementation

        createWorld()

        // Reads the key from JavaPlugin's default config rather than mainConfig; if the key is
        // absent, the !! throws and onEnable stops here.
        val license = License(URI("https://licensing.example"), config.getString("LICENSE-KEY")!!, "Duels", HWIDUtil.getHWID())
        // An exception thrown by check() counts the same as a failed check.
        val valid = runCatching { license.check() }.getOrDefault(false)

        // Returning here leaves database and all handlers uninitialized, and nothing after this
        // point runs.
        if (!valid) {
            logger.severe("License validation failed: ${license.errorDetails}")
            server.pluginManager.disablePlugin(this)
            return
        }

        database = DatabaseLoader.loadDatabase(this)

        managerHandler = ManagerHandler()
        commandHandler = CommandHandler(this)
        listenerHandler = ListenerHandler(this)

        QueueTask().start()

        // 100 ticks is about five seconds at the normal 20 ticks per second.
        foliaScheduler.global().runDelayed({ _ ->
            arenasConfig = Config("arenas", this@DuelsPlugin)
        }, 100L)
    }

    override fun onDisable() {
        try {
            // If onEnable returned early, managerHandler was never set, and the access exception
            // is caught and printed below.
            managerHandler.profileManager.saveAllProfiles()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun files() {
        mainConfig = Config("config", this)
        databaseConfig = Config("database", this)
        menusConfig = Config("menus", this)
    }

    private fun createWorld() {
        // An already loaded world is returned as is, so the difficulty and game rules below are
        // not applied to it again.
        if (Bukkit.getWorld(DUELS_WORLD) != null) return

        logger.info("Loading empty duels world...")

        try {
            val worldCreator = WorldCreator(DUELS_WORLD)
                .generator(EmptyWorldGenerator())
                .generateStructures(false)
                .type(WorldType.FLAT)
                .environment(World.Environment.NORMAL)

            val world = worldCreator.createWorld()

            if (world != null) {
                world.difficulty = Difficulty.HARD
                world.setGameRule(GameRule.DO_DAYLIGHT_CYCLE, false)
                world.setGameRule(GameRule.DO_WEATHER_CYCLE, false)
                world.setGameRule(GameRule.DO_MOB_SPAWNING, false)
                world.setGameRule(GameRule.ANNOUNCE_ADVANCEMENTS, false)
                world.setGameRule(GameRule.DO_FIRE_TICK, false)
                world.setGameRule(GameRule.MOB_GRIEFING, false)
                world.setGameRule(GameRule.KEEP_INVENTORY, false)
                world.setGameRule(GameRule.DO_ENTITY_DROPS, true)
                world.setGameRule(GameRule.FALL_DAMAGE, false)
                // With the daylight cycle off, the world clock stays at 6000.
                world.time = 6000

                logger.info("Duels world created successfully!")
            } else {
                logger.severe("Failed to create duels world!")
            }
        } catch (e: Exception) {
            logger.severe("Error creating duels world: ${e.message}")
            e.printStackTrace()
        }
    }

    // Produces only empty chunks, leaving the duels world void.
    private inner class EmptyWorldGenerator : ChunkGenerator() {
        override fun generateChunkData(
            world: World,
            random: Random,
            x: Int,
            z: Int,
            biome: BiomeGrid
        ): ChunkData {
            // Returns the chunk data unfilled, so every block in the chunk stays air.
            return createChunkData(world)
        }
    }
}

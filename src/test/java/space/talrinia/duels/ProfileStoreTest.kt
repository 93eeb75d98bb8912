/*
 * Checks that profile stats survive quit, rejoin and onDisable on SQLite, MySQL and MongoDB.
 * MongoDB runs as an in-memory server bound once for the class. Each round trip points
 * database.yml at one store, loads a new database and ManagerHandler, plays a forfeit match, and
 * reads profiles straight from the store. After all tests, restore reloads database.yml without a
 * type override and shuts the Mongo server down.
 */
package space.talrinia.duels

import de.bwaldvogel.mongo.MongoServer
import de.bwaldvogel.mongo.backend.memory.MemoryBackend
import java.util.UUID
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.AfterAll
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertInstanceOf
import org.junit.jupiter.api.Test
import space.talrinia.duels.data.profile.Profile
import space.talrinia.duels.database.DatabaseLoader
import space.talrinia.duels.database.MongoDatabase
import space.talrinia.duels.database.MySQLDatabase
import space.talrinia.duels.database.SQLiteDatabase
import space.talrinia.duels.handlers.ManagerHandler

class ProfileStoreTest {
    private val config get() = Host.plugin.databaseConfig.config

    companion object {
        /**
         * The in-memory server binds to a free local port, and the URI is built from that port.
         */
        private val mongo = MongoServer(MemoryBackend())
        private val mongoUri = mongo.bind().let { "mongodb://127.0.0.1:${it.port}" }

        /** Loads the store that database.yml names, with new managers whose ArenaManager reads arenas.yml. */
        private fun useStore(type: String?) {
            // reload discards values set by earlier tests. A null type keeps whatever type the
            // file names.
            Host.plugin.databaseConfig.reload()
            type?.let { Host.plugin.databaseConfig.config.set("DATABASE.TYPE", it) }
            Host.plugin.databaseConfig.config.set("DATABASE.MONGODB.URI", mongoUri)
            Host.plugin.database = DatabaseLoader.loadDatabase(Host.plugin)
            // Ticks 121 times after building the managers, so the new ArenaManager has read
            // arenas.yml.
            Host.plugin.managerHandler = ManagerHandler().also { Host.tick(121) }
        }

        @JvmStatic
        @AfterAll
        fun restore() {
            useStore(null)
            mongo.shutdownNow()
        }
    }

    /**
     * Fills a fresh Profile from the store, blocking until the load finishes.
     */
    private fun stored(uuid: UUID) = Profile(uuid).also { runBlocking { Host.plugin.database.load(it) } }

    /**
     * Join, a match that changes the stats, quit, join again; then onDisable saves what is loaded.
     * Each store gets a new ManagerHandler, whose ArenaManager loads the arena from arenas.yml.
     */
    private fun roundTrip(type: String, first: String, second: String) {
        // A random suffix from 1000 to 9999 gives each round trip names unlikely to be stored
        // already.
        val (a, b) = (1000..9999).random().let { "$first$it" to "$second$it" }
        useStore(type)

        val (winner, loser) = Host.matchOf(a, b)
        // The loser leaves, giving the winner one win. After the 61-second loot phase, the winner
        // quits, and the test waits until the store shows that win.
        loser.chat("/leave")
        Host.tick(20 * 61)
        winner.quit()
        Host.waitUntil { stored(winner.uniqueId).wins == 1 }

        // Rejoining under the same name must load wins = 1 from the store.
        val back = Host.join(a)
        Host.waitUntil { Host.profile(back)!!.wins == 1 }
        Host.profile(back)!!.apply { assertEquals(listOf(a, 1, 0, 1), listOf(username, wins, losses, winStreak)) }
        // Losses is changed only in memory. The stored value of 7 proves that onDisable writes
        // loaded profiles.
        Host.profile(loser)!!.losses = 7
        Host.plugin.onDisable()
        stored(loser.uniqueId).apply { assertEquals(listOf(b, 0, 7, 0), listOf(username, wins, losses, winStreak)) }
        back.quit()
        loser.quit()
    }

    @Test
    fun `profiles persist in SQLite`() = roundTrip("SQLITE", "Sol", "Sid")

    @Test
    fun `profiles persist in MySQL`() = roundTrip("MYSQL", "Myra", "Max")

    @Test
    fun `profiles persist in MongoDB`() = roundTrip("MONGODB", "Mona", "Milo")

    @Test
    fun `the loader picks the store by type, MySQL without one and SQLite for an unknown one`() {
        Host.plugin.databaseConfig.reload()
        config.set("DATABASE.MONGODB.URI", mongoUri)
        // The type is matched case-insensitively ("sqlite"). An unknown type (REDIS) gives SQLite,
        // and no type at all gives MySQL.
        mapOf("sqlite" to SQLiteDatabase::class.java, "MONGODB" to MongoDatabase::class.java, "REDIS" to SQLiteDatabase::class.java, null to MySQLDatabase::class.java)
            .forEach { (type, expected) ->
                config.set("DATABASE.TYPE", type)
                assertInstanceOf(expected, DatabaseLoader.loadDatabase(Host.plugin), type.toString())
            }
    }
}

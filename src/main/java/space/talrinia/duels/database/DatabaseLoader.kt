package space.talrinia.duels.database

import space.talrinia.duels.DuelsPlugin
import space.talrinia.duels.data.profile.ProfileDataProvider

/**
 * Factory for loading the appropriate database implementation based on server configuration.
 *
 * This object reads the database settings from the plugin's database configuration and
 * instantiates the corresponding `ProfileDataProvider` implementation. Supported database
 * types are MongoDB, MySQL, and SQLite.
 */
object DatabaseLoader {

    /**
     * Creates the `ProfileDataProvider` for the configured database type.
     *
     * Connection credentials or file paths are read from the plugin's database configuration,
     * with built-in defaults for missing values. A missing type falls back to MySQL, while an
     * unknown type falls back to `SQLiteDatabase`.
     *
     * @param plugin The plugin instance, used to access the database configuration.
     * @return An instance of [ProfileDataProvider] that manages the underlying database operations.
     */
    fun loadDatabase(plugin: DuelsPlugin): ProfileDataProvider {
        // Matching ignores case, so "sqlite" also selects SQLite; only a missing DATABASE.TYPE key
        // falls back to MySQL.
        val dbType = plugin.databaseConfig.config.getString("DATABASE.TYPE")?.uppercase() ?: "MYSQL"

        // Each branch reads only its own DATABASE.<TYPE> section; settings under the other
        // sections are ignored.
        return when (dbType) {
            "SQLITE" -> {
                val file = plugin.databaseConfig.config.getString("DATABASE.SQLITE.FILE") ?: "plugins/DonutDuels/profiles.db"
                SQLiteDatabase(file)
            }
            "MYSQL" -> {
                val host = plugin.databaseConfig.config.getString("DATABASE.MYSQL.HOST") ?: "localhost"
                val database = plugin.databaseConfig.config.getString("DATABASE.MYSQL.DATABASE") ?: "donut_duels"
                val user = plugin.databaseConfig.config.getString("DATABASE.MYSQL.USER") ?: "root"
                val password = plugin.databaseConfig.config.getString("DATABASE.MYSQL.PASSWORD") ?: "password"
                MySQLDatabase(host, database, user, password)
            }
            "MONGODB" -> {
                val uri = plugin.databaseConfig.config.getString("DATABASE.MONGODB.URI") ?: "localhost"
                val database = plugin.databaseConfig.config.getString("DATABASE.MONGODB.DATABASE") ?: "donut_duels"
                MongoDatabase(uri, database)
            }
            else -> {
                // Any other value, a misspelt type included, opens SQLite with the same file key
                // and default as the SQLITE branch.
                SQLiteDatabase(plugin.databaseConfig.config.getString("DATABASE.SQLITE.FILE") ?: "plugins/DonutDuels/profiles.db")
            }
        }
    }
}

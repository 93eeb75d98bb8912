package space.talrinia.duels.database

import org.jetbrains.exposed.sql.Database
import org.jetbrains.exposed.sql.SchemaUtils
import org.jetbrains.exposed.sql.insert
import org.jetbrains.exposed.sql.selectAll
import org.jetbrains.exposed.sql.transactions.experimental.newSuspendedTransaction
import org.jetbrains.exposed.sql.transactions.transaction
import org.jetbrains.exposed.sql.update
import space.talrinia.duels.data.profile.Profile
import space.talrinia.duels.data.profile.ProfileDataProvider
import space.talrinia.duels.database.tables.ProfileTable

/**
 * Implements the [ProfileDataProvider] interface for a remote MySQL database using the Exposed ORM.
 *
 * It establishes a connection to a MySQL server and ensures that the
 * required `ProfileTable` schema exists.
 */
class MySQLDatabase(host: String, database: String, user: String, password: String) : ProfileDataProvider {

    init {
        // The returned Database is not kept; the transaction blocks here and in save and load run
        // against Exposed's default connection.
        Database.connect(
            url = "jdbc:mysql://$host/$database",
            driver = "com.mysql.cj.jdbc.Driver",
            user = user,
            password = password
        )
        // Runs on every construction; SchemaUtils.create adds the table only when it is absent.
        transaction {
            SchemaUtils.create(ProfileTable)
        }
    }

    /**
     * Saves the current state of the provided [Profile] to the MySQL server.
     *
     * The operation uses an "upsert" strategy within a suspended transaction:
     * it inserts a new row if the player's UUID does not exist, or updates the existing row otherwise.
     *
     * @param profile The [Profile] object whose data should be saved.
     */
    override suspend fun save(profile: Profile) {
        // The lookup and the update or insert that follows share one transaction.
        newSuspendedTransaction {
            ProfileTable.selectAll().where { ProfileTable.uuid eq profile.uuid.toString() }
                .firstOrNull()?.let {
                    // update returns a row count, never null, so the insert after ?: runs only
                    // when the select found no row. Inside this block `it` is the update
                    // statement, not the selected row.
                    ProfileTable.update({ ProfileTable.uuid eq profile.uuid.toString() }) {
                        it[ProfileTable.username] = profile.username
                        // Unqualified columns resolve to ProfileTable, the receiver of both the
                        // update and insert blocks.
                        it[wins] = profile.wins
                        it[losses] = profile.losses
                        it[winStreak] = profile.winStreak
                    }
                } ?: ProfileTable.insert {
                it[uuid] = profile.uuid.toString()
                it[ProfileTable.username] = profile.username
                it[wins] = profile.wins
                it[losses] = profile.losses
                it[winStreak] = profile.winStreak
            }
        }
    }

    /**
     * Loads player data from the MySQL server and populates the provided [Profile] object's statistics.
     *
     * The player's UUID is used to find the relevant row in the database table.
     *
     * @param profile The [Profile] object to be populated.
     */
    override suspend fun load(profile: Profile) {
        // When no row matches, the profile keeps its current values.
        newSuspendedTransaction {
            ProfileTable.selectAll().where { ProfileTable.uuid eq profile.uuid.toString() }.firstOrNull()?.let {
                profile.username = it[ProfileTable.username]
                profile.wins = it[ProfileTable.wins]
                profile.losses = it[ProfileTable.losses]
                profile.winStreak = it[ProfileTable.winStreak]
            }
        }
    }
}

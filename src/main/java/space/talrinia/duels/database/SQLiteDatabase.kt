/*
 * Keeps player profiles in a SQLite file through Exposed, with the profile UUID in text form as
 * the key. The constructor opens the connection and creates the profile table, so both are ready
 * before save or load runs. Save inserts a row when none matches the UUID and updates it
 * otherwise. Load copies a matching row's fields into the given profile in place.
 */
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

class SQLiteDatabase(path: String) : ProfileDataProvider {

    init {
        // The JDBC URL is the given path with the SQLite prefix; for example, "duels.db" becomes
        // "jdbc:sqlite:duels.db".
        Database.connect("jdbc:sqlite:$path", "org.sqlite.JDBC")
        transaction {
            // SchemaUtils.create only adds missing tables, so the data already in an existing file
            // is kept.
            SchemaUtils.create(ProfileTable)
        }
    }

    override suspend fun save(profile: Profile) {
        newSuspendedTransaction {
            // The lookup and the write share one transaction, so together they act as an upsert.
            val existingProfile = ProfileTable.selectAll()
                .where { ProfileTable.uuid eq profile.uuid.toString() }
                .firstOrNull()
            if (existingProfile == null) {
                ProfileTable.insert {
                    it[uuid] = profile.uuid.toString()
                    it[username] = profile.username
                    it[wins] = profile.wins
                    it[losses] = profile.losses
                    it[winStreak] = profile.winStreak
                }
            } else {
                // The uuid column is not set here because it is the match key.
                ProfileTable.update({ ProfileTable.uuid eq profile.uuid.toString() }) {
                    it[username] = profile.username
                    it[wins] = profile.wins
                    it[losses] = profile.losses
                    it[winStreak] = profile.winStreak
                }
            }
        }
    }

    override suspend fun load(profile: Profile) {
        newSuspendedTransaction {
            val row = ProfileTable.selectAll()
                .where { ProfileTable.uuid eq profile.uuid.toString() }
                .firstOrNull()
            // With no matching row, the profile keeps its current values.
            if (row != null) {
                profile.username = row[ProfileTable.username]
                profile.wins = row[ProfileTable.wins]
                profile.losses = row[ProfileTable.losses]
                profile.winStreak = row[ProfileTable.winStreak]
            }
        }
    }
}

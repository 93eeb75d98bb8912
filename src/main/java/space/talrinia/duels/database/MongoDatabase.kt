package space.talrinia.duels.database

import com.mongodb.client.MongoClient
import com.mongodb.client.MongoClients
import com.mongodb.client.MongoCollection
import com.mongodb.client.model.Filters
import com.mongodb.client.model.ReplaceOptions
import org.bson.Document
import space.talrinia.duels.data.profile.Profile
import space.talrinia.duels.data.profile.ProfileDataProvider

/**
 * Implements the [ProfileDataProvider] interface for MongoDB, a NoSQL document database.
 *
 * It stores `Profile` data as BSON documents.
 *
 * @property mongoClient The connection to the MongoDB cluster.
 * @property db The database instance within the MongoDB cluster.
 * @property profileCollection The collection used to store player profile documents.
 */
class MongoDatabase(uri: String, database: String) : ProfileDataProvider {

    /**
     * The client is built when the provider is constructed, so a malformed uri throws here rather
     * than on the first save or load.
     */
    private val mongoClient: MongoClient = MongoClients.create(uri)
    private val db = mongoClient.getDatabase(database)
    private val profileCollection: MongoCollection<Document> = db.getCollection("profiles")

    /**
     * Saves the current state of the provided [Profile] to the MongoDB collection.
     *
     * This uses an "upsert" strategy: it replaces an existing document matching the player's
     * UUID, and if no match is found, it inserts a new one.
     * The Profile's statistics are converted to document fields.
     *
     * @param profile The [Profile] object whose data should be saved.
     */
    override suspend fun save(profile: Profile) {
        // The UUID is stored in its string form; the filters in save and load use the same
        // toString() form, so all three must match to find the document.
        val document = Document("uuid", profile.uuid.toString())
            .append("username", profile.username)
            .append("wins", profile.wins)
            .append("losses", profile.losses)
            .append("winStreak", profile.winStreak)

        // replaceOne swaps the whole document, so any field not appended above is dropped; upsert
        // inserts when no document has this uuid.
        profileCollection.replaceOne(
            Filters.eq("uuid", profile.uuid.toString()),
            document,
            ReplaceOptions().upsert(true)
        )
    }

    /**
     * Loads player data from MongoDB and populates the provided [Profile] object's statistics.
     *
     * The player's UUID is used to find the corresponding document.
     * If found, the document's fields are used to update the Profile object's internal state.
     *
     * @param profile The [Profile] object to be populated.
     */
    override suspend fun load(profile: Profile) {
        val document = profileCollection
            .find(Filters.eq("uuid", profile.uuid.toString()))
            .firstOrNull()

        // With no stored document, the profile keeps the values it already had.
        if (document != null) {
            profile.username = document.getString("username")
            // Documents written by save always carry these fields as integers; reading them into
            // non-null properties relies on that.
            profile.wins = document.getInteger("wins")
            profile.losses = document.getInteger("losses")
            profile.winStreak = document.getInteger("winStreak")
        }
    }
}

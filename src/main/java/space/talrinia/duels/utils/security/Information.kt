/*
 * Holds fixed, read-only string identifiers for a user, a resource and a download.
 */
package space.talrinia.duels.utils.security

object Information {
    val userId: String = "000000"
    val username: String = "sampleuser"
    val resourceId: String = "66290"
    val resourceVersion: String = "207765"
    val downloadTimeStamp: String = "0"
}

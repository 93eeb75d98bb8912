/*
 * A duel challenge from sender to target naming a map and time limit, with creation and expiry
 * timestamps.
 */
package space.talrinia.duels.data.match

import java.util.UUID

data class DuelRequest(
    val id: UUID,
    val sender: UUID,
    val target: UUID,
    val mapName: String,
    val timeLimit: String,
    val createdAt: Long,
    val expiresAt: Long
)

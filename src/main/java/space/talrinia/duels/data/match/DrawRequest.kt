/*
 * A draw offer from requester to opponent in a match, expiring 15 seconds after creation by
 * default.
 */
package space.talrinia.duels.data.match

import java.util.UUID

data class DrawRequest(
    val matchId: UUID,
    val requester: UUID,
    val opponent: UUID,
    val expireTime: Long = System.currentTimeMillis() + 15_000
)

/*
 * Queue entry for one player UUID with its join time, equal by UUID only.
 */
package space.talrinia.duels.queue

import java.util.UUID

data class QueueProfile(
    val uuid: UUID,
    var start: Long = System.currentTimeMillis()
) {
    override fun equals(other: Any?): Boolean {
        if (other !is QueueProfile) return false
        return other.uuid == uuid
    }

}

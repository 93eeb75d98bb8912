/*
 * Holds one duel's record: the two player ids, arena, timing, winner and phase, plus handles to
 * its scheduled loot and time-limit tasks.
 */
package space.talrinia.duels.data.match

import com.cjcrafter.foliascheduler.TaskImplementation
import java.util.UUID

/**
 * As a data class, equals and hashCode cover every constructor property, including the mutable
 * ones and task handles, so a match's hash changes as it progresses.
 */
data class Match(
    val id: UUID,
    var playerA: UUID?,
    var playerB: UUID?,
    val arena: String,
    val startTime: Long,
    var endTime: Long? = null,
    var winner: UUID? = null,
    var state: MatchState = MatchState.COUNTDOWN,
    val timeLimit: Int = 900,
    var lootTask: TaskImplementation<*>? = null,
    var timeLimitTask: TaskImplementation<*>? = null
)

/*
 * Lists the phases of a match; a new Match starts in COUNTDOWN by default.
 */
package space.talrinia.duels.data.match

enum class MatchState {
    COUNTDOWN,
    FIGHTING,
    ENDED
}

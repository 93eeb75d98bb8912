/*
 * Per-player record of name, win and loss counts, win streak and current activity state.
 */
package space.talrinia.duels.data.profile

import java.util.UUID

/**
 * Only uuid is a constructor property, so the generated equals, hashCode and copy ignore every
 * stat declared in the body.
 */
data class Profile(val uuid: UUID) {
    var username: String = ""
    var wins: Int = 0
    var losses: Int = 0
    var winStreak: Int = 0
    var state: ProfileState = ProfileState.FREE
}

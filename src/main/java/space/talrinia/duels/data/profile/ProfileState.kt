/*
 * Lists what a player is currently doing; a new Profile starts as FREE.
 */
package space.talrinia.duels.data.profile

enum class ProfileState {
    FREE,
    QUEUE,
    MATCH,
    LOOTING,
    SPECTATING
}

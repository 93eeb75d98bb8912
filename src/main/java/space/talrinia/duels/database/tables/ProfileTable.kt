/*
 * Exposed table for the "profiles" rows: player uuid and username with win, loss and win-streak
 * counters.
 */
package space.talrinia.duels.database.tables

import org.jetbrains.exposed.sql.Table

object ProfileTable : Table("profiles") {
    val uuid = varchar("uuid", 64)
    val username = varchar("username", 24)
    val wins = integer("wins")
    val losses = integer("losses")
    val winStreak = integer("winStreak")
}

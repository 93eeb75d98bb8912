/*
 * Holds one duel arena: its schematic, paste point, both fighters' spawns and optional corner
 * bounds.
 */
package space.talrinia.duels.data.arena

import org.bukkit.Bukkit
import org.bukkit.Location
import org.bukkit.World
import space.talrinia.duels.DuelsPlugin

/**
 * Unset bounds default to the origin of the world named by DUELS_WORLD, looked up on each
 * construction.
 */
data class Arena(
    val name: String,
    val schematicName: String,
    val world: World,
    val pasteLocation: Location,
    val spawnA: Location,
    val spawnB: Location,
    val maxLocation: Location? = Location(Bukkit.getWorld(DuelsPlugin.DUELS_WORLD), 0.0, 0.0, 0.0),
    val minLocation: Location? = Location(Bukkit.getWorld(DuelsPlugin.DUELS_WORLD), 0.0, 0.0, 0.0)
)

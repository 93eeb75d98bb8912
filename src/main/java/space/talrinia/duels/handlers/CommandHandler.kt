/*
 * Builds a Lamp command framework bound to the plugin and registers the arena, player, duels and
 * duel command objects with it once, when constructed. The framework instance is held privately
 * and used for nothing else here.
 */
package space.talrinia.duels.handlers

import revxrsal.commands.Lamp
import revxrsal.commands.bukkit.BukkitLamp
import revxrsal.commands.bukkit.actor.BukkitCommandActor
import space.talrinia.duels.DuelsPlugin
import space.talrinia.duels.commands.ArenaCommand
import space.talrinia.duels.commands.DuelCommand
import space.talrinia.duels.commands.DuelsCommand
import space.talrinia.duels.commands.PlayerCommand

class CommandHandler(plugin: DuelsPlugin) {

    private val lamp: Lamp<BukkitCommandActor>

    init {

        lamp = BukkitLamp.builder(plugin)
            .build()

        val commands = listOf(
            ArenaCommand(),
            PlayerCommand(),
            DuelsCommand(),
            DuelCommand()
        )

        commands.forEach {
            lamp.register(it)
        }
    }

}

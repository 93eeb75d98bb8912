/*
 * Admin command that stores the player's current location as the spawn under
 * "LOCATIONS.SPAWN-LOCATION" and confirms it in chat.
 */
package space.talrinia.duels.commands

import org.bukkit.entity.Player
import revxrsal.commands.annotation.Command
import revxrsal.commands.bukkit.annotation.CommandPermission
import space.talrinia.duels.utils.CC
import space.talrinia.duels.utils.LocationUtils

@Command("donutduels")
@CommandPermission("arena.admin")
class DuelsCommand {

    @Command("setSpawnLocation")
    fun setSpawn(player: Player) {
        LocationUtils.saveLocation(player.location, "LOCATIONS.SPAWN-LOCATION")

        player.sendMessage(CC.translate("&a&l[DonutDuels] &fSpawn location has been saved."))
    }

}

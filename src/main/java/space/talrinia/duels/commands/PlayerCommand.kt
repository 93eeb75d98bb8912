/*
 * Top-level player commands for queueing, offering or accepting a draw, and leaving a match. Each
 * looks the player up through the plugin's queue or match manager. Messages are read from the main
 * config's MESSAGES section and passed through CC.translate.
 */
package space.talrinia.duels.commands

import org.bukkit.entity.Player
import revxrsal.commands.annotation.Command
import space.talrinia.duels.DuelsPlugin
import space.talrinia.duels.ui.QueueMenu
import space.talrinia.duels.utils.CC

class PlayerCommand {

    private val plugin by lazy {
        DuelsPlugin.INSTANCE
    }

    @Command("queue")
    fun onQueue(player: Player) {
        // "/queue" works as a toggle. A queued player is removed silently, and anyone else gets
        // the queue menu.
        if (plugin.managerHandler.queueManager.isInQueue(player)) {
            plugin.managerHandler.queueManager.removePlayer(player.uniqueId)

            return
        }

        val queueMenu = QueueMenu()

        queueMenu.openMenu(player)
    }

    @Command("draw")
    fun onDraw(player: Player) {
        val match = plugin.managerHandler.matchManager.getMatchByPlayer(player.uniqueId)

        if (match == null) {
            // If the config key is absent, the default text given here is used, so the !! cannot
            // fail.
            val notInMatchMsg = plugin.mainConfig.config.getString("MESSAGES.LEAVE_NOT_IN_MATCH", "&cYou are not currently in a match.")!!

            player.sendMessage(CC.translate(notInMatchMsg))
            return
        }

        // acceptDraw is tried first. If it does not succeed, handleDrawRequest gets a chance. The
        // declined message is sent only when both return false.
        if (plugin.managerHandler.matchManager.acceptDraw(player)) {
            // Unlike the other lookups, no default is supplied, so a missing key throws at the !!.
            player.sendMessage(CC.translate(plugin.mainConfig.config.getString("MESSAGES.DRAW_REQUEST_ACCEPTED")!!))
            return
        }

        if (plugin.managerHandler.matchManager.handleDrawRequest(player)) {
            return
        }

        player.sendMessage(CC.translate(plugin.mainConfig.config.getString("MESSAGES.DRAW_REQUEST_DECLINED")!!))
    }

    @Command("leave")
    fun onLeave(player: Player) {
        val match = plugin.managerHandler.matchManager.getMatchByPlayer(player.uniqueId)

        if (match == null) {
            val notInMatchMsg = plugin.mainConfig.config.getString("MESSAGES.LEAVE_NOT_IN_MATCH", "&cYou are not currently in a match.")!!

            player.sendMessage(CC.translate(notInMatchMsg))
            return
        }

        // The player is removed from the match before the success message is sent.
        plugin.managerHandler.matchManager.removePlayerFromMatch(player.uniqueId)

        val leaveSuccessMsg = plugin.mainConfig.config.getString("MESSAGES.LEAVE_SUCCESS", "&aYou have left the match.")!!

        player.sendMessage(CC.translate(leaveSuccessMsg))
    }

}

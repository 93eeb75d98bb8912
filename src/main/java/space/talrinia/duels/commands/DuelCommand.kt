/*
 * Handles "/duel <target>" and its accept and decline subcommands. Before a challenge, it checks
 * for a self-target, a pending request on either side, and a target who is queued or in a match.
 * If all checks pass, it opens a DuelMenu for the chosen target. Messages come from the main
 * config's MESSAGES section, with %placeholder% tokens filled in.
 */
package space.talrinia.duels.commands

import org.bukkit.entity.Player
import revxrsal.commands.annotation.Command
import revxrsal.commands.annotation.Named
import revxrsal.commands.annotation.Subcommand
import space.talrinia.duels.DuelsPlugin
import space.talrinia.duels.ui.DuelMenu
import space.talrinia.duels.utils.CC

@Command("duel")
class DuelCommand {
    private val plugin by lazy {
        DuelsPlugin.INSTANCE
    }

    /**
     * Looks up "MESSAGES.<key>" and replaces each %name% token with its paired value. For example,
     * "Hi %target%" with "target" to "Steve" becomes "Hi Steve". A missing key returns a fixed
     * fallback instead.
     */
    private fun getMessage(key: String, vararg replacements: Pair<String, String>): String {
        var message = plugin.mainConfig.config.getString("MESSAGES.$key") ?: return "&cMissing message: $key"

        replacements.forEach { (placeholder, value) ->
            message = message.replace("%$placeholder%", value)
        }

        return CC.translate(message)
    }

    @Command("duel")
    fun onDefault(player: Player, target: Player) {
        // Compares UUIDs, so a player cannot challenge themselves.
        if (player.uniqueId == target.uniqueId) {
            player.sendMessage(getMessage("DUEL_SELF"))

            return
        }

        // A pending request on either the challenger or the target blocks a new one.
        if (plugin.managerHandler.duelManager.hasPendingDuel(player) || plugin.managerHandler.duelManager.hasPendingDuel(target)) {
            player.sendMessage(getMessage("DUEL_PENDING"))
            return
        }

        // Targets who are queued or already in a match cannot be challenged.
        if (plugin.managerHandler.queueManager.isInQueue(target) || plugin.managerHandler.matchManager.getMatchByPlayer(target.uniqueId) != null) {
            player.sendMessage(getMessage("DUEL_TARGET_IN_QUEUE", "target" to target.name))
            return
        }

        val duelMenu = DuelMenu(target)

        duelMenu.openMenu(player)
    }

    @Subcommand("accept")
    fun onAccept(player: Player, @Named("sender") sender: Player) {
        // The request is matched by the sender's name. A false result means no request was found,
        // and the player is told so.
        if (!plugin.managerHandler.duelManager.acceptDuelRequest(player, sender.name)) {
            player.sendMessage(getMessage("DUEL_NO_REQUEST", "sender" to sender.name))
        }
    }

    @Subcommand("decline")
    fun onDecline(player: Player, @Named("sender") senderName: String) {
        // Takes a plain name string, so the sender is not resolved as an online Player here.
        plugin.managerHandler.duelManager.declineDuelRequest(player, senderName)
    }
}

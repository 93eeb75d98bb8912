/*
 * Tracks duel requests between online players from creation until they are accepted, declined or
 * expire. createDuelRequest stores a request under a fresh id, marks both players as pending,
 * messages both sides and schedules an expiry. acceptDuelRequest, declineDuelRequest and
 * expireDuelRequest each remove the request and clear both players' pending marks. A request is
 * found by the pair of sender and target UUIDs, and the sender is resolved from an online player's
 * name. Message texts come from the MESSAGES section of the main config.
 */
package space.talrinia.duels.managers

import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import net.kyori.adventure.text.Component
import net.kyori.adventure.text.event.ClickEvent
import net.kyori.adventure.text.event.HoverEvent
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer
import org.bukkit.Bukkit
import org.bukkit.entity.Player
import space.talrinia.duels.DuelsPlugin
import space.talrinia.duels.data.match.DuelRequest
import space.talrinia.duels.utils.CC

class DuelManager {
    private val plugin: DuelsPlugin by lazy { DuelsPlugin.INSTANCE }
    /**
     * Requests keyed by their own random id, so the scheduled expiry can find the exact request it
     * was set for.
     */
    private val duelRequests = ConcurrentHashMap<UUID, DuelRequest>()
    /**
     * UUIDs of players on either side of an open request. hasPendingDuel reads it.
     */
    private val pendingDuels = ConcurrentHashMap.newKeySet<UUID>()

    /**
     * Substitutes each pair into the configured text, so "target" to a name replaces every
     * %target%. A missing key returns the fallback text at once, with no substitution or CC
     * translation.
     */
    private fun getMessage(key: String, vararg replacements: Pair<String, String>): String {
        val message = plugin.mainConfig.config.getString("MESSAGES.$key")
            ?: return "&cMissing message: $key"

        var result = message
        replacements.forEach { (placeholder, value) ->
            result = result.replace("%$placeholder%", value)
        }

        return CC.translate(result)
    }

    private fun getHoverMessage(): Component {
        val hoverMessage = plugin.mainConfig.config.getString("MESSAGES.DUEL_REQUEST_HOVER")
            ?: "&aClick to accept the duel request"
        return LegacyComponentSerializer.legacySection().deserialize(CC.translate(hoverMessage))
    }

    /**
     * Builds a component that runs the command when clicked and shows the configured hover text,
     * or a default if none is set.
     */
    private fun createClickableMessage(message: String, command: String): Component =
        LegacyComponentSerializer.legacySection().deserialize(CC.translate(message))
            .clickEvent(ClickEvent.runCommand(command))
            .hoverEvent(HoverEvent.showText(getHoverMessage()))

    fun createDuelRequest(sender: Player, target: Player, mapName: String, timeLimit: String) {
        val requestId = UUID.randomUUID()
        // Stored on the request as its expiry time, 30 000 ms after creation. The actual removal
        // is done by the delayed task below.
        val expireTime = System.currentTimeMillis() + (30 * 1000)

        val request = DuelRequest(
            requestId,
            sender.uniqueId,
            target.uniqueId,
            mapName,
            timeLimit,
            System.currentTimeMillis(),
            expireTime
        )

        duelRequests[requestId] = request
        // Both players are marked pending while the request is open.
        pendingDuels.add(sender.uniqueId)
        pendingDuels.add(target.uniqueId)

        sender.sendMessage(getMessage("DUEL_REQUEST_SENT", "target" to target.name))

        // The target's click runs the accept command with the sender's name, which
        // acceptDuelRequest resolves back to a player.
        val acceptCommand = "/duel accept ${sender.name}"
        val messageText = getMessage(
            "DUEL_REQUEST_RECEIVED",
            "sender" to sender.name,
            "map" to mapName,
            "time" to timeLimit
        )

        val clickableMessage = createClickableMessage(messageText, acceptCommand)
        target.sendMessage(clickableMessage)

        // The containsKey check skips requests that were already accepted or declined before the
        // delay of 600 ran out. expireDuelRequest checks the map again itself.
        plugin.foliaScheduler.global().runDelayed({ _ ->
            if (duelRequests.containsKey(requestId)) {
                expireDuelRequest(requestId)
            }
        }, 600L)
    }

    fun acceptDuelRequest(acceptor: Player, senderName: String): Boolean {
        val sender = Bukkit.getPlayer(senderName) ?: return false
        // Only a request from this sender to this acceptor counts. If the acceptor was the sender,
        // nothing matches and the method returns false.
        val request = findRequest(sender.uniqueId, acceptor.uniqueId) ?: return false

        // The request is consumed before the arena checks, so a missing or busy arena still ends
        // it, and both players get the same DUEL_NO_ARENA text.
        duelRequests.remove(request.id)
        pendingDuels.remove(sender.uniqueId)
        pendingDuels.remove(acceptor.uniqueId)

        val arena = plugin.managerHandler.arenaManager.getArena(request.mapName)
        if (arena == null) {
            val message = getMessage("DUEL_NO_ARENA", "map" to request.mapName)
            acceptor.sendMessage(message)
            sender.sendMessage(message)
            return false
        }

        if (!plugin.managerHandler.arenaManager.isArenaAvailable(arena.name)) {
            val message = getMessage("DUEL_NO_ARENA", "map" to request.mapName)
            acceptor.sendMessage(message)
            sender.sendMessage(message)
            return false
        }

        // Strips every "m" and parses the rest: "10m" gives 10. Text that still isn't a number,
        // such as "5s", falls back to 5.
        val timeLimit = request.timeLimit.replace("m", "").toIntOrNull() ?: 5
        plugin.managerHandler.matchManager.createMatch(sender, acceptor, arena, timeLimit)

        acceptor.sendMessage(getMessage("DUEL_REQUEST_ACCEPTED", "sender" to senderName))
        return true
    }

    fun declineDuelRequest(decliner: Player, senderName: String) {
        val sender = Bukkit.getPlayer(senderName) ?: return
        val request = findRequest(sender.uniqueId, decliner.uniqueId) ?: return

        duelRequests.remove(request.id)
        pendingDuels.remove(sender.uniqueId)
        pendingDuels.remove(decliner.uniqueId)

        sender.sendMessage(getMessage("DUEL_REQUEST_DECLINED_SENDER", "target" to decliner.name))
        decliner.sendMessage(getMessage("DUEL_REQUEST_DECLINED_TARGET", "sender" to senderName))
    }

    private fun expireDuelRequest(requestId: UUID) {
        val request = duelRequests[requestId] ?: return
        duelRequests.remove(requestId)
        pendingDuels.remove(request.sender)
        pendingDuels.remove(request.target)

        val sender = Bukkit.getPlayer(request.sender)
        val target = Bukkit.getPlayer(request.target)

        // Names come from the offline-player lookup, so the online player still gets a name when
        // the other one has left. A name that can't be resolved becomes an empty string.
        sender?.sendMessage(getMessage("DUEL_REQUEST_EXPIRED_SENDER", "target" to Bukkit.getOfflinePlayer(request.target).name.orEmpty()))
        target?.sendMessage(getMessage("DUEL_REQUEST_EXPIRED_TARGET", "sender" to Bukkit.getOfflinePlayer(request.sender).name.orEmpty()))
    }

    /**
     * Linear scan over all requests. If several requests share the pair, the first the map's
     * iteration yields is returned.
     */
    private fun findRequest(sender: UUID, target: UUID): DuelRequest? {
        return duelRequests.values.find { it.sender == sender && it.target == target }
    }

    fun hasPendingDuel(player: Player): Boolean {
        return pendingDuels.contains(player.uniqueId)
    }
}

/*
 * Applies duel rules through Bukkit events, mostly gated on whether the match manager finds a
 * match for the player's UUID. Death and quit take the player out of their match, and quitting
 * also removes them from the queue. Config string lists drive the denied blocks, items, protected
 * blocks and blocked commands, and they are read again on every event, so config edits apply
 * without re-registering. Damage and explosion rules depend only on the duels world, not on a
 * match.
 */
package space.talrinia.duels.listeners

import org.bukkit.event.EventHandler
import org.bukkit.event.Listener
import org.bukkit.event.block.BlockBreakEvent
import org.bukkit.event.block.BlockExplodeEvent
import org.bukkit.event.block.BlockPlaceEvent
import org.bukkit.event.entity.EntityDamageEvent
import org.bukkit.event.entity.EntityExplodeEvent
import org.bukkit.event.entity.PlayerDeathEvent
import org.bukkit.event.player.PlayerCommandPreprocessEvent
import org.bukkit.event.player.PlayerInteractEvent
import org.bukkit.event.player.PlayerQuitEvent
import org.bukkit.entity.Player
import space.talrinia.duels.DuelsPlugin
import space.talrinia.duels.data.profile.ProfileState
import space.talrinia.duels.utils.CC

class MatchListener : Listener {

    /**
     * Reading plugin in the next two initializers forces this lazy value during construction, so
     * INSTANCE and managerHandler must already be set when the listener is created.
     */
    private val plugin by lazy { DuelsPlugin.INSTANCE }
    private val matchManager = plugin.managerHandler.matchManager
    private val config = plugin.mainConfig.config

    @EventHandler
    fun onMatchDeath(event: PlayerDeathEvent) {
        val player = event.player

        if (matchManager.getMatchByPlayer(player.uniqueId) != null) {
            matchManager.removePlayerFromMatch(player.uniqueId)
        }
    }

    @EventHandler
    fun onPlayerQuit(event: PlayerQuitEvent) {
        val player = event.player

        // The queue removal runs unconditionally, before the match check, so a quitting player
        // leaves the queue whether or not they are in a match.
        plugin.managerHandler.queueManager.removePlayer(player.uniqueId)

        if (matchManager.getMatchByPlayer(player.uniqueId) != null) {
            matchManager.removePlayerFromMatch(player.uniqueId)
        }
    }

    @EventHandler
    fun onPlayerDamage(event: EntityDamageEvent) {

        if (event.entity !is Player) return
        val player = event.entity as Player

        val profileManager = plugin.managerHandler.profileManager
        // The profile is looked up before the world check. A player without a profile gets null
        // here, and their damage is never cancelled.
        val profile = profileManager.getProfile(player.uniqueId)

        if (!event.entity.world.name.equals(DuelsPlugin.DUELS_WORLD, ignoreCase = true)) return

        if (profile?.state == ProfileState.LOOTING) {
            event.isCancelled = true
        }
    }

    @EventHandler
    fun onDenyPlaceBlock(event: BlockPlaceEvent) {
        val player = event.player
        // The match itself is unused; the lookup only limits this check to players who are in a
        // match.
        val match = matchManager.getMatchByPlayer(player.uniqueId) ?: return

        val deniedBlocks = plugin.mainConfig.config.getStringList("DENY-PLACE-BLOCKS")
        val placedBlock = event.blockPlaced.type

        // Entries are compared with the Material name ignoring case, so a config entry "tnt"
        // matches TNT.
        if (deniedBlocks.any { it.equals(placedBlock.name, ignoreCase = true) }) {
            event.isCancelled = true
            player.sendMessage(CC.translate(plugin.mainConfig.config.getString("MESSAGES.CANT-PLACE-BLOCK")!!))
        }

    }

    @EventHandler
    fun onDenyUseItem(event: PlayerInteractEvent) {
        val player = event.player
        val match = matchManager.getMatchByPlayer(player.uniqueId) ?: return

        val deniedItems = plugin.mainConfig.config.getStringList("DENY-USE-ITEMS")
        // Interactions with an empty hand carry no item and are let through.
        val usedItem = event.item ?: return

        if (deniedItems.any { it.equals(usedItem.type.name, ignoreCase = true) }) {
            event.isCancelled = true
            player.sendMessage(CC.translate(plugin.mainConfig.config.getString("MESSAGES.CANT-USE-ITEM")!!))
        }

    }

    @EventHandler
    fun onBlockBreak(event: BlockBreakEvent) {
        val player = event.player

        if (player.world.name.equals(DuelsPlugin.DUELS_WORLD, ignoreCase = true)) {
            val match = matchManager.getMatchByPlayer(player.uniqueId) ?: return

            val protectedBlocks = plugin.mainConfig.config.getStringList("PROTECTED-BLOCKS")
            val blockType = event.block.type

            // A player must be both in the duels world and in a match for protected blocks to be
            // kept; outside a match, any block may be broken.
            if (protectedBlocks.any { it.equals(blockType.name, ignoreCase = true) }) {
                event.isCancelled = true
                player.sendMessage(
                    CC.translate(
                        plugin.mainConfig.config.getString("MESSAGES.CANT-BREAK-BLOCK") ?: "&cYou can't break this."
                    )
                )
            }

        }
    }

    @EventHandler
    fun onBlockExplode(event: BlockExplodeEvent) {

        if (event.block.world.name.equals(DuelsPlugin.DUELS_WORLD, ignoreCase = true)) {

            val protectedBlocks = plugin.mainConfig.config.getStringList("PROTECTED-BLOCKS")
            // Protected blocks are removed from the explosion's list, so they survive while the
            // other blocks in the blast are still destroyed. This applies in the duels world
            // whether or not a match is running.
            event.blockList().removeAll { protectedBlocks.any { block -> block.equals(it.type.name, ignoreCase = true) } }

        }

    }

    @EventHandler
    fun onEntityExplode(event: EntityExplodeEvent) {

        if (event.entity.world.name.equals(DuelsPlugin.DUELS_WORLD, ignoreCase = true)) {

            val protectedBlocks = plugin.mainConfig.config.getStringList("PROTECTED-BLOCKS")
            // This is the same protection as for block explosions, applied to entity explosions
            // such as TNT or creepers in the duels world.
            event.blockList().removeAll {
                protectedBlocks.any { block -> block.equals(it.type.name, ignoreCase = true) }
            }

        }

    }

    @EventHandler
    fun onCommand(event: PlayerCommandPreprocessEvent) {
        val player = event.player
        val match = matchManager.getMatchByPlayer(player.uniqueId) ?: return

        val message = event.message
        // first word of the message, without any namespace prefix
        val command = "/" + message.split(" ")[0].removePrefix("/").substringAfter(":")

        val blockedCommands = plugin.mainConfig.config.getStringList("MATCH-BLOCKED-COMMANDS")


        if (blockedCommands.any { it.equals(command, ignoreCase = true) }) {
            event.isCancelled = true
            player.sendMessage(CC.translate(plugin.mainConfig.config.getString("MESSAGES.BLOCKED-COMMAND")!!))
        }

    }
}

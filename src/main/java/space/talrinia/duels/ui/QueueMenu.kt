/*
 * Builds a configurable chest menu that confirms joining the duel queue, laying out buttons from
 * the QUEUE-MENU section of the menus config. Each button fills its lore with live figures (queue
 * size, the viewer's wins, losses and win streak, and ping) each time its item is built. A CLOSE
 * action shuts the inventory, and a QUEUE action adds the clicking player to the queue manager and
 * then closes it.
 */
package space.talrinia.duels.ui

import org.bukkit.Material
import org.bukkit.configuration.ConfigurationSection
import org.bukkit.entity.Player
import org.bukkit.event.inventory.ClickType
import org.bukkit.inventory.ItemStack

import space.talrinia.duels.utils.CC
import space.talrinia.duels.utils.ItemBuilder
import space.talrinia.duels.utils.menu.Button
import space.talrinia.duels.utils.menu.Menu

class QueueMenu : Menu() {
    override fun getTitle(player: Player): String {
        val title = plugin.menusConfig.config.getString("QUEUE-MENU.TITLE") ?: "&8ǫᴜᴇᴜᴇ ᴄᴏɴꜰɪʀᴍ"
        return CC.translate(title)
    }

    override fun getButtons(player: Player): Map<Int, Button> {
        val buttons = mutableMapOf<Int, Button>()
        
        // Get buttons from configuration
        val buttonsSection = plugin.menusConfig.config.getConfigurationSection("QUEUE-MENU.BUTTONS") ?: return buttons
        
        // Each direct child of BUTTONS becomes one button, keyed by its SLOT.
        for (buttonKey in buttonsSection.getKeys(false)) {
            val buttonSection = buttonsSection.getConfigurationSection(buttonKey) ?: continue
            val slot = buttonSection.getInt("SLOT")
            
            // Check if slot is within menu size
            val menuSize = getSize()
            // Slots outside the configured size are skipped; duplicate slots keep the last key
            // read.
            if (slot >= 0 && slot < menuSize) {
                buttons[slot] = createButton(buttonSection, player)
            }
        }
        
        return buttons
    }

    override fun getSize(): Int {
        return plugin.menusConfig.config.getInt("QUEUE-MENU.SIZE", 27)
    }

    private fun createButton(section: ConfigurationSection, player: Player): Button {
        return ConfigurableButton(section, player)
    }

    private inner class ConfigurableButton(
        private val section: ConfigurationSection,
        private val player: Player
    ) : Button() {
        
        override fun getButtonItem(player: Player): ItemStack {
            val materialName = section.getString("MATERIAL") ?: "STONE"
            // Unknown material names fall back to STONE.
            val material = Material.matchMaterial(materialName) ?: Material.STONE
            
            val name = section.getString("NAME") ?: "&7Button"
            val lore = section.getStringList("LORE")
            
            val processedLore = lore.map { replacePlaceholders(it, player) }
            
            return ItemBuilder(material)
                .name(CC.translate(name))
                .addLore(processedLore.map { CC.translate(it) })
                .build()
        }

        private fun replacePlaceholders(line: String, player: Player): String {
            // The profile may be missing, in which case every stat placeholder below shows 0.
            val profile = plugin.managerHandler.profileManager.getProfile(player.uniqueId)
            
            return line
                .replace("%queue_size%", plugin.managerHandler.queueManager.getQueueProfiles().size.toString())
                .replace("%wins%", (profile?.wins ?: 0).toString())
                .replace("%losses%", (profile?.losses ?: 0).toString())
                .replace("%win_streak%", (profile?.winStreak ?: 0).toString())
                .replace("%ping%", player.ping.toString())
        }

        override fun clicked(player: Player, slot: Int, clickType: ClickType, hotbarSlot: Int) {
            // ACTION is matched case-insensitively; any other value leaves the click with no
            // effect.
            when (section.getString("ACTION")?.uppercase()) {
                "CLOSE" -> {
                    player.closeInventory()
                }
                "QUEUE" -> {
                    // The player is queued before the inventory is closed.
                    plugin.managerHandler.queueManager.addPlayer(player)
                    player.closeInventory()
                }
            }
        }
    }
}

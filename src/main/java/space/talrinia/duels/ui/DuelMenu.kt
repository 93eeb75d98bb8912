/*
 * Builds a configurable chest menu for challenging the target player to a duel, with every
 * button's slot, item, lore and action read from the DUEL-MENU section of the menus config. The
 * menu object holds the challenge settings (the arena index and the time label), and its buttons
 * read them through getCurrentMapName and getSelectedTime. MAP and TIME clicks advance these
 * values and ask for a redraw, so lore placeholders show the new choice. A SEND click passes the
 * current arena name and time to the duel manager and closes the inventory.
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

/**
 * Each instance holds its own selection for one target, so a fresh menu starts at the first arena
 * and "5m".
 */
class DuelMenu(private val target: Player) : Menu() {
    /**
     * Stays within 0 until the arena count minus one, because only cycleToNextMap changes it and
     * it wraps modulo the list size.
     */
    private var selectedMapIndex = 0
    /**
     * toList copies the arenas once at construction, so an arena added while the menu is open is
     * not offered until a new DuelMenu is made.
     */
    private val availableArenas = plugin.managerHandler.arenaManager.getAllArenas().toList()
    /**
     * Always one of the labels in cycleToNextTime's option list, since only that method assigns
     * it.
     */
    private var selectedTime: String = "5m"

    override fun getTitle(player: Player): String {
        val title = plugin.menusConfig.config.getString("DUEL-MENU.TITLE") ?: "&8ᴄʀᴇᴀᴛᴇ ᴅᴜᴇʟ"
        // The placeholder is replaced after colour translation, so the target's display name is
        // inserted unchanged.
        return CC.translate(title).replace("{target}", target.displayName)
    }

    override fun getButtons(player: Player): Map<Int, Button> {
        val buttons = mutableMapOf<Int, Button>()
        
        // Get buttons from configuration
        val buttonsSection = plugin.menusConfig.config.getConfigurationSection("DUEL-MENU.BUTTONS") ?: return buttons
        
        // getKeys(false) returns only direct children, and each child section describes one
        // button.
        for (buttonKey in buttonsSection.getKeys(false)) {
            val buttonSection = buttonsSection.getConfigurationSection(buttonKey) ?: continue
            // A button without SLOT reads as 0, and when two keys share a slot the one iterated
            // later replaces the earlier.
            val slot = buttonSection.getInt("SLOT")
            
            // Check if slot is within menu size
            val menuSize = getSize()
            // Out-of-range slots are dropped silently; for example, SLOT 27 with the default size
            // of 27 never appears.
            if (slot >= 0 && slot < menuSize) {
                buttons[slot] = createButton(buttonSection, player)
            }
        }
        
        return buttons
    }

    override fun getSize(): Int {
        return plugin.menusConfig.config.getInt("DUEL-MENU.SIZE", 27)
    }

    private fun createButton(section: ConfigurationSection, player: Player): Button {
        return DuelConfigurableButton(section, player, target, this)
    }

    fun getCurrentMapName(): String {
        // With no arenas a fixed message is returned instead of indexing, so the lookup cannot
        // fail on an empty list.
        return if (availableArenas.isNotEmpty()) {
            availableArenas[selectedMapIndex].name
        } else {
            "No arenas available"
        }
    }
    
    fun cycleToNextMap() {
        if (availableArenas.isNotEmpty()) {
            // With three arenas, index 2 becomes (2 + 1) % 3 = 0, wrapping back to the first
            // arena.
            selectedMapIndex = (selectedMapIndex + 1) % availableArenas.size
        }
    }

    fun getSelectedTime(): String {
        return selectedTime
    }

    fun cycleToNextTime() {
        val timeOptions = listOf("5m", "10m", "15m", "20m", "25m", "30m")
        val currentIndex = timeOptions.indexOf(selectedTime)
        // From "30m" (index 5), (5 + 1) % 6 = 0 gives "5m"; an unlisted value has indexOf -1,
        // which also gives index 0.
        selectedTime = timeOptions[(currentIndex + 1) % timeOptions.size]
    }

    /**
     * Declared inner, so it can read the outer menu's availableArenas and plugin as well as call
     * back through menu.
     */
    private inner class DuelConfigurableButton(
        private val section: ConfigurationSection,
        private val player: Player,
        private val target: Player,
        private val menu: DuelMenu
    ) : Button() {
        
        override fun getButtonItem(player: Player): ItemStack {
            val materialName = section.getString("MATERIAL") ?: "STONE"
            // An unmatched material name falls back to STONE rather than failing the whole menu.
            val material = Material.matchMaterial(materialName) ?: Material.STONE
            
            val name = section.getString("NAME") ?: "&7Button"
            val lore = section.getStringList("LORE")
            
            // Placeholders are filled before colour codes are translated, using the player passed
            // to this call.
            val processedLore = lore.map { replacePlaceholders(it, player) }
            
            return ItemBuilder(material)
                .name(CC.translate(name))
                .addLore(processedLore.map { CC.translate(it) })
                .amount(1)
                .build()
        }

        private fun replacePlaceholders(line: String, player: Player): String {
            return line
                .replace("%map_name%", menu.getCurrentMapName())
                .replace("%time%", menu.getSelectedTime())
                .replace("%ping%", player.ping.toString())
        }

        override fun clicked(player: Player, slot: Int, clickType: ClickType, hotbarSlot: Int) {
            // ACTION is uppercased, so matching ignores case; a missing or unknown action does
            // nothing.
            when (section.getString("ACTION")?.uppercase()) {
                "MAP" -> {
                    menu.cycleToNextMap()
                }
                
                "SEND" -> {
                    // Checked here because with no arenas the map name would be the fallback
                    // message, not a real arena.
                    if (availableArenas.isEmpty()) {
                        player.sendMessage(CC.translate("&cNo arenas available!"))
                        return
                    }
                    plugin.managerHandler.duelManager.createDuelRequest(player, target, menu.getCurrentMapName(), menu.getSelectedTime())
                    player.closeInventory()
                }
                
                "TIME" -> {
                    menu.cycleToNextTime()
                }
                
                "CLOSE" -> {
                    player.closeInventory()
                }
            }
        }
        
        /**
         * Only MAP and TIME change the menu's selection shown in lore, so only they return true.
         */
        override fun shouldUpdate(player: Player, clickType: ClickType): Boolean {
            return when (section.getString("ACTION")?.uppercase()) {
                "MAP" -> true
                "SEND" -> false
                "TIME" -> true
                "CLOSE" -> false
                else -> false
            }
        }
    }
}

/*
 * Passes clicks made while a player has a Menu open to the Button at the clicked slot of the top
 * inventory, and drops the player's entry from Menu.currentlyOpenedMenus when any inventory
 * closes. Building the listener also creates a MenuUpdateTask.
 */
package space.talrinia.duels.utils.menu

import org.bukkit.entity.Player
import org.bukkit.event.EventHandler
import org.bukkit.event.Listener
import org.bukkit.event.inventory.InventoryClickEvent
import org.bukkit.event.inventory.InventoryCloseEvent
import space.talrinia.duels.DuelsPlugin
import space.talrinia.duels.utils.VersionUtils
import space.talrinia.duels.utils.menu.task.MenuUpdateTask

class ButtonListener(private val plugin: DuelsPlugin) : Listener {

    init {
        MenuUpdateTask()
    }

    @EventHandler
    fun onButtonPress(event: InventoryClickEvent) {
        val player = event.whoClicked as? Player ?: return
        val menu = Menu.currentlyOpenedMenus[player.uniqueId] ?: return

        // The cancel comes before the slot checks, so clicks in the player's own inventory or on
        // empty slots stay blocked; only a button can lift it.
        event.isCancelled = true
        if (event.clickedInventory != VersionUtils.getTopInventory(event.view)) return

        val button = menu.buttons[event.slot] ?: return
        event.isCancelled = button.shouldCancel(player, event.click)

        button.clicked(player, event.click)
        button.clicked(player, event.slot, event.click, event.hotbarButton)

        // A button that opened another menu has replaced this entry, so the old menu is not
        // redrawn over the new one.
        if (Menu.currentlyOpenedMenus[player.uniqueId] == menu && button.shouldUpdate(player, event.click)) {
            menu.openMenu(player)
        }
    }

    @EventHandler
    fun onMenuClose(event: InventoryCloseEvent) {
        Menu.currentlyOpenedMenus.remove(event.player.uniqueId)
    }
}

/*
 * Base for chest menus whose title, size and slot-to-Button map a subclass supplies per player.
 * openMenu rebuilds the buttons, then refills the open top inventory in place when this same menu
 * is already shown at the same size, keeping the old title, or else creates and opens a new
 * inventory. It then records itself in currentlyOpenedMenus, which ButtonListener reads to route
 * clicks.
 */
package space.talrinia.duels.utils.menu

import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import org.bukkit.Bukkit
import org.bukkit.entity.Player
import space.talrinia.duels.DuelsPlugin
import space.talrinia.duels.utils.VersionUtils

abstract class Menu {

    companion object {
        val currentlyOpenedMenus: MutableMap<UUID, Menu> = ConcurrentHashMap()
    }

    protected val plugin: DuelsPlugin by lazy { DuelsPlugin.INSTANCE }

    var autoUpdate = false

    var buttons: Map<Int, Button> = emptyMap()
        private set

    abstract fun getTitle(player: Player): String

    abstract fun getButtons(player: Player): Map<Int, Button>

    open fun getSize(): Int = 27

    fun openMenu(player: Player) {
        buttons = getButtons(player)

        val openTop = player.openInventory?.let { VersionUtils.getTopInventory(it) }
        val redraw = currentlyOpenedMenus[player.uniqueId] == this && openTop?.size == getSize()
        val inventory = if (redraw) openTop!!.apply { clear() } else Bukkit.createInventory(null, getSize(), getTitle(player))

        buttons.forEach { (slot, button) -> inventory.setItem(slot, button.getButtonItem(player)) }

        if (!redraw) player.openInventory(inventory)
        // Set after openInventory, because in Bukkit opening over another inventory fires
        // InventoryCloseEvent, whose handler removes this entry.
        currentlyOpenedMenus[player.uniqueId] = this
    }
}

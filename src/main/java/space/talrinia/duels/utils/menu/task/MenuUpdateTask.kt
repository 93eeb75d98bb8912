/*
 * Walks the shared map of open menus on each run, dropping entries whose key or menu is null and
 * reopening auto-updating menus for players found online.
 */
package space.talrinia.duels.utils.menu.task

import org.bukkit.Bukkit
import org.bukkit.entity.Player
import space.talrinia.duels.utils.menu.Menu
import java.util.UUID

class MenuUpdateTask : TaskTicker(0, 20, true) {

    override fun onRun() {
        // Re-open every currently opened menu that has auto-update enabled.
        val iterator = Menu.currentlyOpenedMenus.iterator()
        while (iterator.hasNext()) {
            val (uuid, menu) = iterator.next()
            if (uuid == null || menu == null) {
                // Removing through the iterator rather than the map keeps the ongoing walk valid.
                iterator.remove()
                continue
            }
            val player = Bukkit.getPlayer(uuid) ?: return
            if (menu.autoUpdate) menu.openMenu(player)
        }
    }

    override fun getTickType(): TickType {
        return TickType.NONE
    }

    override fun getStartTick(): Int {
        return 0
    }
}

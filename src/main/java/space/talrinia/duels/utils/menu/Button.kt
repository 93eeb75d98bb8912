/*
 * Defines the abstract menu button: each subclass builds its item per player, while the click
 * hooks default to cancelling the click, doing nothing and not refreshing. The companion adds a
 * factory for static placeholder buttons and three click sounds.
 */
package space.talrinia.duels.utils.menu

import org.bukkit.Material
import org.bukkit.Sound
import org.bukkit.entity.Player
import org.bukkit.event.inventory.ClickType
import org.bukkit.inventory.ItemStack
import space.talrinia.duels.DuelsPlugin

abstract class Button {

    /**
     * Resolved on first access rather than when the button is constructed.
     */
    protected val plugin:DuelsPlugin by lazy {DuelsPlugin.INSTANCE}

    abstract fun getButtonItem(player: Player): ItemStack

    /**
     * Returns true for every player and click type unless overridden.
     */
    open fun shouldCancel(player: Player, clickType: ClickType): Boolean {
        return true
    }

    open fun clicked(player: Player, clickType: ClickType) {}

    /**
     * This overload also receives the slot and hotbar slot; both overloads do nothing by default.
     */
    open fun clicked(player: Player, slot: Int, clickType: ClickType, hotbarSlot: Int) {}

    open fun shouldUpdate(player: Player, clickType: ClickType): Boolean {
        return false
    }
    companion object {

        @JvmStatic
        fun placeholder(material: Material, data: Byte, vararg title: String): Button {
            return object : Button() {
                override fun getButtonItem(player: Player): ItemStack {
                    // Amount is fixed at 1; the byte is widened to the stack's short data value,
                    // so 7 becomes 7.
                    val item = ItemStack(material, 1, data.toShort())
                    val meta = item.itemMeta
                    if (meta != null) {
                        // Title parts join with no separator, so "Next " and "Page" give "Next
                        // Page"; with null meta the item stays unnamed.
                        meta.displayName = title.joinToString(separator = "", prefix = "")
                        item.itemMeta = meta
                    }
                    return item
                }
            }
        }


        @JvmStatic
        fun playFail(player: Player) {
            // All three sounds share sound and volume and differ only in pitch: 0.1 here, 15 for
            // success, 1 for neutral.
            player.playSound(player.location, Sound.UI_BUTTON_CLICK, 20f, 0.1f)
        }

        @JvmStatic
        fun playSuccess(player: Player) {
            player.playSound(player.location, Sound.UI_BUTTON_CLICK, 20f, 15F)
        }

        @JvmStatic
        fun playNeutral(player: Player) {
            player.playSound(player.location, Sound.UI_BUTTON_CLICK, 20f, 1F)
        }
    }

}

/*
 * Fetches a view's top inventory by reflection, so any object with a public getTopInventory method
 * can be passed.
 */
package space.talrinia.duels.utils

import org.bukkit.inventory.Inventory

object VersionUtils {

    fun getTopInventory(view: Any): Inventory {
        try {
            val method = view.javaClass.getMethod("getTopInventory")
            method.isAccessible = true
            return method.invoke(view) as Inventory
        } catch (e: Exception) {
            // Lookup, invocation or cast failures all surface as this RuntimeException, keeping
            // the original cause.
            throw RuntimeException("Error: InventoryView.", e)
        }
    }
}

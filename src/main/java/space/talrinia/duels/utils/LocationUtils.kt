package space.talrinia.duels.utils

import org.bukkit.Bukkit
import org.bukkit.Location

import space.talrinia.duels.DuelsPlugin

object LocationUtils {
    private val plugin: DuelsPlugin by lazy { DuelsPlugin.INSTANCE }

    /**
     * Salva uma localização específica da config.
     *
     * @param location Localização a ser salva.
     * @param path Caminho no YAML config.
     */

    fun saveLocation(location: Location, path: String) {
        val x = location.x
        val y = location.y
        val z = location.z
        val yaw = location.yaw
        val pitch = location.pitch
        val world = location.world
        // Format is "x,y,z,yaw,pitch,world", for example "10.5,64.0,-3.0,90.0,0.0,world". A
        // location with no world is written with "null" as its world name.
        val coords = "$x,$y,$z,$yaw,$pitch,${world?.name}"
        plugin.mainConfig.config.set(path, coords)
        // Every call writes the file to disk.
        plugin.mainConfig.save()
    }

    /**
     * Traduz um local em formato texto e retorna em local.
     *
     * @param location Localização a ser traduzida
     * @return Localização caso for convertida, caso não, retorna null.
     */
    fun getLocation(location: String): Location? {
        // A world name containing a comma yields more than six parts and returns null. A
        // non-numeric part throws NumberFormatException.
        val parts = location.split(",")

        if (parts.size == 6) {
            // Returns null when no loaded world has that name.
            val world = Bukkit.getWorld(parts[5]) ?: return null
            val x = parts[0].toDouble()
            val y = parts[1].toDouble()
            val z = parts[2].toDouble()
            val yaw = parts[3].toFloat()
            val pitch = parts[4].toFloat()
            return Location(world, x, y, z, yaw, pitch)
        }

        return null
    }
}

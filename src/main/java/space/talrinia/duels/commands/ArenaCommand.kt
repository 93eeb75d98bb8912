/*
 * Admin-only "arena" subcommands that create, list and delete arenas, set their points and save
 * schematics, each acting on the player who runs it. Every per-arena subcommand first looks the
 * name up through the arena manager and stops with an error message if nothing is found. The
 * location setters write the player's current location to the arenas config under
 * "arenas.<name>.<key>" and save the file. They then pass the same location to the manager, so the
 * stored file and the in-memory arena match.
 */
package space.talrinia.duels.commands

import org.bukkit.Bukkit
import org.bukkit.Location
import org.bukkit.entity.Player
import revxrsal.commands.annotation.Command
import revxrsal.commands.annotation.Subcommand
import revxrsal.commands.bukkit.annotation.CommandPermission
import space.talrinia.duels.DuelsPlugin
import space.talrinia.duels.utils.CC

@Command("arena")
@CommandPermission("arena.admin")
class ArenaCommand {

    /**
     * Lazy, so DuelsPlugin.INSTANCE is read when a subcommand first runs, not when this object is
     * built; the instance must be set by then.
     */
    private val plugin by lazy { DuelsPlugin.INSTANCE }

    @Subcommand("world")
    fun onWorld(player: Player) {
        // Always sends the player to the fixed point x=0, y=100, z=0 in the world named by
        // DUELS_WORLD.
        player.teleportAsync(Location(Bukkit.getWorld(DuelsPlugin.DUELS_WORLD), 0.0, 100.0, 0.0))
    }

    @Subcommand("create")
    fun onCreate(player: Player, arenaName: String, schematicName: String) {
        // Rejects a name that already exists before anything is created.
        if (plugin.managerHandler.arenaManager.getArena(arenaName) != null) {
            player.sendMessage(CC.translate("&cArena is already exists"))

            return
        }

        // All location arguments get the player's current position, so a new arena starts with
        // identical points until the setSpawnA/B and setMin/MaxLocation subcommands replace them
        // one by one.
        val result = plugin.managerHandler.arenaManager.createArena(arenaName, schematicName, player.location, player.location,
            player.location, player.location, player.location)

        if (result) {
            player.sendMessage(CC.translate("&aArena created successfully"))
            // The paste only happens after a successful create and is not awaited, so the success
            // message goes out before the paste has finished.
            plugin.managerHandler.arenaManager.pasteSchematicAsync(arenaName)
        } else {
            player.sendMessage(CC.translate("&cFailed to create arena"))
        }
    }

    @Subcommand("delete")
    fun onDelete(player: Player, arenaName: String) {
        val arena = plugin.managerHandler.arenaManager.getArena(arenaName)

        if (arena == null) {
            player.sendMessage(CC.translate("&cArena doesn't exists"))

            return
        }

        // Setting the path to null drops the whole "arenas.<name>" section. The file is saved
        // before the arena is removed from the manager.
        plugin.arenasConfig.config.set("arenas.${arenaName}", null)
        plugin.arenasConfig.save()

        plugin.managerHandler.arenaManager.removeArena(arenaName)

        player.sendMessage(CC.translate("&aArena has been deleted. &7(${arenaName})"))
    }

    @Subcommand("setSpawnA")
    fun onSetA(player: Player, arenaName: String) {
        val arena = plugin.managerHandler.arenaManager.getArena(arenaName)

        if (arena == null) {
            player.sendMessage(CC.translate("&cArena doesn't exists"))

            return
        }

        // The config is written and saved first, then the manager is updated with the same
        // Location.
        plugin.arenasConfig.config.set("arenas.${arenaName}.spawn-a", player.location)
        plugin.arenasConfig.save()

        plugin.managerHandler.arenaManager.updateArenaSpawnA(arenaName, player.location)

        player.sendMessage(CC.translate("&aSpawn A has been set. &7(${arenaName})"))
    }

    @Subcommand("setSpawnB")
    fun onSetB(player: Player, arenaName: String) {
        val arena = plugin.managerHandler.arenaManager.getArena(arenaName)

        if (arena == null) {
            player.sendMessage(CC.translate("&cArena doesn't exists"))

            return
        }

        // Same save-then-update order as spawn A, under key "spawn-b".
        plugin.arenasConfig.config.set("arenas.${arenaName}.spawn-b", player.location)
        plugin.arenasConfig.save()

        plugin.managerHandler.arenaManager.updateArenaSpawnB(arenaName, player.location)

        player.sendMessage(CC.translate("&aSpawn B has been set. &7(${arenaName})"))
    }

    @Subcommand("setMinLocation")
    fun onSetMinLocation(player: Player, arenaName: String) {
        val arena = plugin.managerHandler.arenaManager.getArena(arenaName)

        if (arena == null) {
            player.sendMessage(CC.translate("&cArena doesn't exists"))

            return
        }

        // Stored under "min-location"; the message below still calls it a spawn location.
        plugin.arenasConfig.config.set("arenas.${arenaName}.min-location", player.location)
        plugin.arenasConfig.save()

        plugin.managerHandler.arenaManager.updateArenaMinLocation(arenaName, player.location)

        player.sendMessage(CC.translate("&aSpawn min location has been set. &7(${arenaName})"))
    }

    @Subcommand("setMaxLocation")
    fun onSetMaxLocation(player: Player, arenaName: String) {
        val arena = plugin.managerHandler.arenaManager.getArena(arenaName)

        if (arena == null) {
            player.sendMessage(CC.translate("&cArena doesn't exists"))

            return
        }

        // Stored under "max-location", mirroring the min-location subcommand.
        plugin.arenasConfig.config.set("arenas.${arenaName}.max-location", player.location)
        plugin.arenasConfig.save()

        plugin.managerHandler.arenaManager.updateArenaMaxLocation(arenaName, player.location)

        player.sendMessage(CC.translate("&aSpawn max location has been set. &7(${arenaName})"))
    }

    @Subcommand("saveSchematic")
    fun onSaveSchematic(player: Player, arenaName: String, schematicName: String) {
        val arena = plugin.managerHandler.arenaManager.getArena(arenaName)

        if (arena == null) {
            player.sendMessage(CC.translate("&cArena doesn't exists"))

            return
        }

        // The arena lookup above only checks that the name exists. The arena itself is not passed
        // on; only the player and the schematic name are.
        val result = plugin.managerHandler.arenaManager.saveSchematic(player, schematicName)

        if (result) {
            player.sendMessage(CC.translate("&aSchematic successfully saved. &7(${schematicName})"))
        } else {
            player.sendMessage(CC.translate("&cFailed to save schematic"))
        }
    }

    @Subcommand("list")
    fun onList(player: Player) {
        val arenas = plugin.managerHandler.arenaManager.getAllArenas()

        // With no arenas, a single message is sent and no header is printed.
        if (arenas.isEmpty()) {
            player.sendMessage(CC.translate("&cArenas is empty"))

            return
        }

        player.sendMessage(CC.translate("&b&lArenas &7(Listed)"))

        // The status mark is green ✓ when isArenaAvailable returns true and red ✗ otherwise. It
        // uses § codes directly, unlike the & codes around it.
        arenas.forEach { arena ->
            val status = if (plugin.managerHandler.arenaManager.isArenaAvailable(arena.name)) "§a✓" else "§c✗"

            player.sendMessage(CC.translate(" &7- $status &f${arena.name} &7(Schematic: ${arena.schematicName})"))
        }
    }

}

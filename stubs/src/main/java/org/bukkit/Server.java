// Stand-in for the Paper API (not served here): the server.
package org.bukkit;

import java.util.Collection;
import java.util.List;
import java.util.UUID;
import java.util.logging.Logger;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public interface Server {
    String getVersion();
    String getBukkitVersion();
    Logger getLogger();
    World getWorld(String name);
    List<World> getWorlds();
    World createWorld(WorldCreator creator);
    Player getPlayer(UUID id);
    Player getPlayer(String name);
    Player getPlayerExact(String name);
    Collection<? extends Player> getOnlinePlayers();
    OfflinePlayer getOfflinePlayer(String name);
    OfflinePlayer getOfflinePlayer(UUID id);
    PluginManager getPluginManager();
    BukkitScheduler getScheduler();
    boolean isPrimaryThread();
    ConsoleCommandSender getConsoleSender();
    boolean dispatchCommand(CommandSender sender, String line);
    PluginCommand getPluginCommand(String name);
    List<Entity> selectEntities(CommandSender sender, String selector);
    Inventory createInventory(InventoryHolder owner, int size, String title);
}

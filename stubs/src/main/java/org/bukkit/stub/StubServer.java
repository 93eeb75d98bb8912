// Stand-in for the Paper server (the host, not served here): worlds, players, commands, events and a tick-driven scheduler; loads plug-ins as a server does.
package org.bukkit.stub;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Logger;
import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.WorldCreator;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.command.SimpleCommandMap;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Holds worlds, online players, a command map, plug-in manager, scheduler and console, and
 * registers itself with Bukkit on construction; join, quit and playerCommand fire the matching
 * events, and time moves only through tick, which drives the scheduler.
 */
public class StubServer implements Server {
    private final SimpleCommandMap commandMap = new SimpleCommandMap();
    private final Map<String, World> worlds = new ConcurrentHashMap<>();
    private final List<StubPlayer> players = new CopyOnWriteArrayList<>();
    private final Map<String, Location> quitLocations = new ConcurrentHashMap<>();
    private final Map<UUID, String> names = new ConcurrentHashMap<>();
    /**
     * Saves and loads whole files as UTF-8 text through saveToString and loadFromString.
     */
    private final StubPluginManager pluginManager = new StubPluginManager();
    private final StubScheduler scheduler = new StubScheduler();
    private final StubConsole console = new StubConsole();
    private final Logger logger = Logger.getLogger("Minecraft");
    private final Thread primaryThread = Thread.currentThread();
    /** Every command line dispatched through the server, as typed. */
    public final List<String> dispatched = new CopyOnWriteArrayList<>();

    public StubServer() {
        worlds.put("world", new StubWorld(this, "world"));
        Bukkit.setServer(this);
    }

    /** Loads a plug-in jar: plugin.yml's main class, data folder plugins/<name>. */
    public JavaPlugin loadPlugin(File jar) throws IOException, ReflectiveOperationException {
        URLClassLoader loader = new URLClassLoader(new URL[] {jar.toURI().toURL()}, getClass().getClassLoader());
        return loadPlugin(loader, loader.findResource("plugin.yml"));
    }

    /** Loads the plug-in that the given class loader holds, from its plugin.yml. */
    public JavaPlugin loadPlugin(ClassLoader loader, URL pluginYml) throws IOException, ReflectiveOperationException {
        if (pluginYml == null) throw new IOException("plugin.yml not found");
        PluginDescriptionFile description;
        try (InputStream in = pluginYml.openStream()) {
            description = new PluginDescriptionFile(in);
        }
        JavaPlugin plugin = (JavaPlugin) Class.forName(description.getMain(), true, loader).getDeclaredConstructor().newInstance();
        plugin.init(this, description, new File("plugins", description.getName()));
        pluginManager.addPlugin(plugin);
        return plugin;
    }

    public void enablePlugin(JavaPlugin plugin) {
        plugin.getLogger().info("Enabling " + plugin.getDescription().getFullName());
        pluginManager.enablePlugin(plugin);
    }

    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) scheduler.tick();
    }

    public StubPlayer join(String name) {
        Location at = quitLocations.getOrDefault(name, new Location(getWorld("world"), 0.5, 100, 0.5));
        StubPlayer player = new StubPlayer(this, name, at);
        player.setOnline(true);
        players.add(player);
        names.put(player.getUniqueId(), name);
        pluginManager.callEvent(new PlayerJoinEvent(player));
        return player;
    }

    void quit(StubPlayer player) {
        pluginManager.callEvent(new PlayerQuitEvent(player));
        players.remove(player);
        player.setOnline(false);
        quitLocations.put(player.getName(), player.getLocation());
    }

    void playerCommand(StubPlayer player, String line) {
        PlayerCommandPreprocessEvent event = new PlayerCommandPreprocessEvent(player, line);
        pluginManager.callEvent(event);
        if (!event.isCancelled() && !dispatchCommand(player, event.getMessage().substring(1))) {
            player.sendMessage("Unknown command. Type \"/help\" for help.");
        }
    }

    @Override
    public boolean dispatchCommand(CommandSender sender, String line) {
        dispatched.add(line);
        return commandMap.dispatch(sender, line);
    }

    @Override
    public PluginCommand getPluginCommand(String name) {
        Command command = commandMap.getCommand(name);
        return command instanceof PluginCommand ? (PluginCommand) command : null;
    }

    @Override public String getVersion() { return "Stand-in (MC: 1.20.4)"; }
    @Override public String getBukkitVersion() { return "1.20.4-R0.1-SNAPSHOT"; }
    @Override public Logger getLogger() { return logger; }
    @Override public World getWorld(String name) { return worlds.get(name); }
    @Override public List<World> getWorlds() { return new ArrayList<>(worlds.values()); }
    /**
     * Only the creator's name is used; its other settings are ignored, unlike Bukkit, which
     * applies them.
     */
    @Override public World createWorld(WorldCreator creator) { return worlds.computeIfAbsent(creator.name(), name -> new StubWorld(this, name)); }
    @Override public Collection<? extends Player> getOnlinePlayers() { return List.copyOf(players); }
    @Override public StubPluginManager getPluginManager() { return pluginManager; }
    @Override public StubScheduler getScheduler() { return scheduler; }
    @Override public boolean isPrimaryThread() { return Thread.currentThread() == primaryThread; }
    @Override public StubConsole getConsoleSender() { return console; }
    /**
     * Ignores the selector and returns every online player, unlike Bukkit, which parses it.
     */
    @Override public List<Entity> selectEntities(CommandSender sender, String selector) { return new ArrayList<>(players); }
    @Override public Inventory createInventory(InventoryHolder owner, int size, String title) { return new StubInventory(owner, size, title); }

    @Override
    public Player getPlayer(UUID id) {
        for (StubPlayer player : players) if (player.getUniqueId().equals(id)) return player;
        return null;
    }

    @Override
    public Player getPlayerExact(String name) {
        for (StubPlayer player : players) if (player.getName().equalsIgnoreCase(name)) return player;
        return null;
    }

    @Override
    public Player getPlayer(String name) {
        Player exact = getPlayerExact(name);
        if (exact != null) return exact;
        // Returns the first prefix match in join order; Bukkit instead picks the match whose name
        // is closest in length.
        for (StubPlayer player : players) if (player.getName().toLowerCase(Locale.ROOT).startsWith(name.toLowerCase(Locale.ROOT))) return player;
        return null;
    }

    @Override
    public OfflinePlayer getOfflinePlayer(String name) {
        Player online = getPlayerExact(name);
        return online != null ? online : new StubPlayer(this, name, new Location(getWorld("world"), 0, 100, 0));
    }

    /** A player who has joined before, by id; null for one never seen here. */
    @Override
    public OfflinePlayer getOfflinePlayer(UUID id) {
        // Bukkit returns an offline player for any id; here an id absent from names gives null.
        String name = names.get(id);
        return name == null ? null : getOfflinePlayer(name);
    }
}

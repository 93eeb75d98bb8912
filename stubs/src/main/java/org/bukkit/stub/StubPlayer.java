// Stand-in for the Paper server (the host, not served here): a player; what it is sent is kept for reading back, and it acts as a user does.
package org.bukkit.stub;

import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.permissions.Permission;
import org.bukkit.potion.PotionEffect;

/**
 * Keeps what it is sent in public lists for reading back, and several calls do less than Bukkit.
 */
public class StubPlayer implements Player {
    private final StubServer server;
    private final String name;
    private final UUID uuid;
    private volatile Location location;
    private volatile boolean online;
    private volatile InventoryView view;
    public volatile boolean op;
    public final Set<String> permissions = ConcurrentHashMap.newKeySet();
    public final List<String> messages = new CopyOnWriteArrayList<>();
    public final List<Component> components = new CopyOnWriteArrayList<>();
    public final List<String> actionBars = new CopyOnWriteArrayList<>();
    public final List<String> titles = new CopyOnWriteArrayList<>();
    public final List<Sound> sounds = new CopyOnWriteArrayList<>();
    public final List<Sound> stoppedSounds = new CopyOnWriteArrayList<>();
    public final List<Location> teleports = new CopyOnWriteArrayList<>();
    public final List<PotionEffect> effects = new CopyOnWriteArrayList<>();

    public StubPlayer(StubServer server, String name, Location location) {
        this.server = server;
        this.name = name;
        this.uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(java.nio.charset.StandardCharsets.UTF_8));
        this.location = location;
    }

    void setOnline(boolean online) { this.online = online; }

    /** Types a command line, such as "/queue": PlayerCommandPreprocessEvent first, then the command runs. */
    public void chat(String line) { server.playerCommand(this, line); }

    /** Clicks a slot of the inventory open before it. */
    public InventoryClickEvent click(int slot) {
        InventoryClickEvent event = new InventoryClickEvent(view, slot, ClickType.LEFT, -1);
        server.getPluginManager().callEvent(event);
        return event;
    }

    public void die() { server.getPluginManager().callEvent(new PlayerDeathEvent(this)); }

    public EntityDamageEvent damage(double amount) {
        EntityDamageEvent event = new EntityDamageEvent(this, amount);
        server.getPluginManager().callEvent(event);
        return event;
    }

    public void quit() { server.quit(this); }

    @Override public String getName() { return name; }
    @Override public String getDisplayName() { return name; }
    @Override public UUID getUniqueId() { return uuid; }
    @Override public EntityType getType() { return EntityType.PLAYER; }
    @Override public World getWorld() { return location.getWorld(); }
    @Override public Location getLocation() { return location.clone(); }
    @Override public boolean isValid() { return online; }
    @Override public void remove() {}
    @Override public boolean isOnline() { return online; }
    @Override public Player getPlayer() { return online ? this : null; }
    @Override public boolean hasPlayedBefore() { return true; }
    @Override public long getFirstPlayed() { return 0; }
    @Override public int getPing() { return 0; }
    @Override public boolean isOp() { return op; }
    /**
     * An op passes every name here, while Bukkit applies a registered permission's default, which
     * can deny an op.
     */
    @Override public boolean hasPermission(String permission) { return op || permissions.contains(permission); }
    @Override public boolean hasPermission(Permission permission) { return permissions.contains(permission.getName()) || permission.getDefault().getValue(op); }

    @Override
    public boolean teleport(Location to) {
        // No PlayerTeleportEvent is fired, so the move cannot be cancelled and this always returns
        // true, unlike Bukkit.
        location = to.clone();
        teleports.add(location);
        return true;
    }

    @Override public CompletableFuture<Boolean> teleportAsync(Location to) { return CompletableFuture.completedFuture(teleport(to)); }
    @Override public CompletableFuture<Boolean> teleportAsync(Location to, PlayerTeleportEvent.TeleportCause cause) { return teleportAsync(to); }

    @Override public void sendMessage(String message) { messages.add(message); }

    @Override
    public void sendMessage(Component message) {
        components.add(message);
        messages.add(LegacyComponentSerializer.legacySection().serialize(message));
    }

    @Override public void sendActionBar(String message) { actionBars.add(message); }
    @Override public void sendActionBar(Component message) { sendActionBar(LegacyComponentSerializer.legacySection().serialize(message)); }
    @Override public void sendTitle(String title, String subtitle, int fadeIn, int stay, int fadeOut) { titles.add(title + "\n" + subtitle); }
    /**
     * Only the sound is kept; location, volume and pitch are dropped.
     */
    @Override public void playSound(Location at, Sound sound, float volume, float pitch) { sounds.add(sound); }
    @Override public void playSound(Entity at, Sound sound, float volume, float pitch) { sounds.add(sound); }
    @Override public void stopSound(Sound sound) { stoppedSounds.add(sound); }
    @Override public boolean addPotionEffect(PotionEffect effect) { return effects.add(effect); }
    @Override public boolean performCommand(String command) { return server.dispatchCommand(this, command); }
    @Override public InventoryView getOpenInventory() { return view; }

    @Override
    public InventoryView openInventory(Inventory inventory) {
        // Bukkit fires InventoryOpenEvent, which can cancel the open; here the previous view is
        // closed with its close event, the new one always opens, and only a StubInventory is
        // accepted.
        if (view != null) closeInventory();
        view = new StubInventory.View((StubInventory) inventory, this);
        return view;
    }

    @Override
    public void closeInventory() {
        InventoryView open = view;
        if (open == null) return;
        server.getPluginManager().callEvent(new InventoryCloseEvent(open));
        view = null;
    }

    @Override
    public String toString() { return "StubPlayer{" + name + "}"; }
}

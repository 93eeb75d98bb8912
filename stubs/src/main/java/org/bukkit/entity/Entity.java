// Stand-in for the Paper API (not served here): an entity in a world.
package org.bukkit.entity;

import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.event.player.PlayerTeleportEvent;

public interface Entity {
    UUID getUniqueId();
    EntityType getType();
    World getWorld();
    Location getLocation();
    boolean isValid();
    void remove();
    boolean teleport(Location location);
    CompletableFuture<Boolean> teleportAsync(Location location);
    CompletableFuture<Boolean> teleportAsync(Location location, PlayerTeleportEvent.TeleportCause cause);
}

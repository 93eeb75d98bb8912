// Stand-in for WorldEdit (not served here): a Bukkit player seen as a WorldEdit actor.
package com.sk89q.worldedit.bukkit;

import com.sk89q.worldedit.extension.platform.Actor;
import java.util.UUID;
import org.bukkit.entity.Player;

public class BukkitPlayer implements Actor {
    private final UUID uniqueId;

    public BukkitPlayer(Player player) { this.uniqueId = player.getUniqueId(); }

    @Override
    public UUID getUniqueId() { return uniqueId; }
}

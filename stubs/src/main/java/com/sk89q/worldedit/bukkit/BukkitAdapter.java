// Stand-in for WorldEdit (not served here): converts Bukkit players and worlds to WorldEdit ones.
package com.sk89q.worldedit.bukkit;

import com.sk89q.worldedit.world.World;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import org.bukkit.entity.Player;

public final class BukkitAdapter {
    private static final Map<String, World> WORLDS = new ConcurrentHashMap<>();

    private BukkitAdapter() {}

    public static BukkitPlayer adapt(Player player) { return new BukkitPlayer(player); }

    public static World adapt(org.bukkit.World world) {
        return WORLDS.computeIfAbsent(world.getName(), World::new);
    }
}

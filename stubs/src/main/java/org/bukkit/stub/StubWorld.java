// Stand-in for the Paper server (the host, not served here): a world with its settings and the players in it.
package org.bukkit.stub;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import org.bukkit.Difficulty;
import org.bukkit.GameRule;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.util.BoundingBox;

public class StubWorld implements World {
    private final StubServer server;
    private final String name;
    private final Map<GameRule<?>, Object> gameRules = new ConcurrentHashMap<>();
    private Difficulty difficulty = Difficulty.NORMAL;
    private long time;

    public StubWorld(StubServer server, String name) {
        this.server = server;
        this.name = name;
    }

    @Override public String getName() { return name; }
    @Override public Difficulty getDifficulty() { return difficulty; }
    @Override public void setDifficulty(Difficulty difficulty) { this.difficulty = difficulty; }
    @Override public <T> boolean setGameRule(GameRule<T> rule, T value) { gameRules.put(rule, value); return true; }
    /**
     * An unset rule gives null here, but Bukkit gives its current value, which is the default
     * until changed.
     */
    @SuppressWarnings("unchecked") @Override public <T> T getGameRuleValue(GameRule<T> rule) { return (T) gameRules.get(rule); }
    @Override public long getTime() { return time; }
    @Override public void setTime(long time) { this.time = time; }

    @Override
    public Collection<Entity> getNearbyEntities(BoundingBox box) {
        List<Entity> found = new ArrayList<>();
        // Only online players are searched; Bukkit returns any entity in the box.
        for (Entity entity : server.getOnlinePlayers()) {
            Location at = entity.getLocation();
            if (at.getWorld() == this && box.contains(at.getX(), at.getY(), at.getZ())) found.add(entity);
        }
        return found;
    }
}

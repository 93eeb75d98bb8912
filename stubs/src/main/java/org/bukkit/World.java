// Stand-in for the Paper API (not served here): a world.
package org.bukkit;

import java.util.Collection;
import org.bukkit.entity.Entity;
import org.bukkit.util.BoundingBox;

public interface World {
    String getName();
    Difficulty getDifficulty();
    void setDifficulty(Difficulty difficulty);
    <T> boolean setGameRule(GameRule<T> rule, T value);
    <T> T getGameRuleValue(GameRule<T> rule);
    long getTime();
    void setTime(long time);
    Collection<Entity> getNearbyEntities(BoundingBox box);

    /**
     * Lacks Bukkit's CUSTOM environment value.
     */
    enum Environment { NORMAL, NETHER, THE_END }
}

// Stand-in for the Paper API (not served here): a player who may be offline.
package org.bukkit;

import java.util.UUID;
import org.bukkit.entity.Player;

public interface OfflinePlayer {
    String getName();
    UUID getUniqueId();
    boolean isOnline();
    Player getPlayer();
    boolean hasPlayedBefore();
    long getFirstPlayed();
}

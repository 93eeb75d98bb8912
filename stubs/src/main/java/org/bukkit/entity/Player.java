// Stand-in for the Paper API (not served here): an online player.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Sound;
import org.bukkit.command.CommandSender;
import org.bukkit.potion.PotionEffect;

/**
 * Joins entity, command-sender and offline-player roles in one online-player type.
 */
public interface Player extends HumanEntity, CommandSender, OfflinePlayer {
    String getName();
    String getDisplayName();
    int getPing();
    void sendActionBar(String message);
    void sendTitle(String title, String subtitle, int fadeIn, int stay, int fadeOut);
    void playSound(Location location, Sound sound, float volume, float pitch);
    void playSound(Entity entity, Sound sound, float volume, float pitch);
    void stopSound(Sound sound);
    boolean addPotionEffect(PotionEffect effect);
    boolean performCommand(String command);
}

// Stand-in for the Paper API (not served here): the server sends a player the commands it may use.
package org.bukkit.event.player;

import java.util.Collection;
import org.bukkit.entity.Player;

public class PlayerCommandSendEvent extends PlayerEvent {
    private final Collection<String> commands;

    public PlayerCommandSendEvent(Player player, Collection<String> commands) {
        super(player);
        this.commands = commands;
    }

    public Collection<String> getCommands() { return commands; }
}

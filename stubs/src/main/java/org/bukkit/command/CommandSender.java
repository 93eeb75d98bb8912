// Stand-in for the Paper API (not served here): whoever sends a command.
package org.bukkit.command;

import net.kyori.adventure.audience.Audience;
import org.bukkit.permissions.Permission;

public interface CommandSender extends Audience {
    String getName();
    void sendMessage(String message);
    boolean isOp();
    boolean hasPermission(String name);
    boolean hasPermission(Permission permission);
}

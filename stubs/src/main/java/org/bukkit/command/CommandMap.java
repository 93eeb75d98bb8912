// Stand-in for the Paper API (not served here): the server's commands.
package org.bukkit.command;

public interface CommandMap {
    boolean register(String fallbackPrefix, Command command);
    Command getCommand(String name);
    boolean dispatch(CommandSender sender, String commandLine);
}

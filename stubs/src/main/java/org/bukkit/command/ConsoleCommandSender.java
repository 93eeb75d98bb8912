// Stand-in for the Paper API (not served here): the server console.
package org.bukkit.command;

public interface ConsoleCommandSender extends CommandSender {}

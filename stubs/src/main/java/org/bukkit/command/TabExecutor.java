// Stand-in for the Paper API (not served here): runs and completes a command.
package org.bukkit.command;

public interface TabExecutor extends CommandExecutor, TabCompleter {}

// Stand-in for the Paper API (not served here): the server's commands, by lower-case label.
package org.bukkit.command;

import java.util.Arrays;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SimpleCommandMap implements CommandMap {
    protected final Map<String, Command> knownCommands = new ConcurrentHashMap<>();

    @Override
    public boolean register(String fallbackPrefix, Command command) {
        String name = command.getName().toLowerCase(Locale.ROOT);
        knownCommands.put(fallbackPrefix.toLowerCase(Locale.ROOT) + ":" + name, command);
        // Aliases get no prefixed key here, unlike Paper, which also registers prefix:alias for
        // each alias.
        for (String alias : command.getAliases()) knownCommands.putIfAbsent(alias.toLowerCase(Locale.ROOT), command);
        return knownCommands.putIfAbsent(name, command) == null;
    }

    @Override
    public Command getCommand(String name) { return knownCommands.get(name.toLowerCase(Locale.ROOT)); }

    @Override
    public boolean dispatch(CommandSender sender, String commandLine) {
        String[] parts = commandLine.split(" ", -1);
        Command command = getCommand(parts[0]);
        if (command == null) return false;
        command.execute(sender, parts[0], Arrays.copyOfRange(parts, 1, parts.length));
        return true;
    }
}

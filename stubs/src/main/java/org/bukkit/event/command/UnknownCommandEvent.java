// Stand-in for the Paper API (not served here): a command line that no command matched.
package org.bukkit.event.command;

import org.bukkit.command.CommandSender;
import org.bukkit.event.Event;

public class UnknownCommandEvent extends Event {
    private final CommandSender sender;
    private final String commandLine;
    private String message;

    public UnknownCommandEvent(CommandSender sender, String commandLine, String message) {
        this.sender = sender;
        this.commandLine = commandLine;
        this.message = message;
    }

    public CommandSender getSender() { return sender; }
    public String getCommandLine() { return commandLine; }
    public String getMessage() { return message; }
    public void setMessage(String message) { this.message = message; }
}

// Stand-in for the Paper API (not served here): a command.
package org.bukkit.command;

import java.util.ArrayList;
import java.util.List;

public abstract class Command {
    private final String name;
    private String label;
    private String description = "";
    private String usage = "";
    private List<String> aliases = new ArrayList<>();

    protected Command(String name) { this.name = name; this.label = name; }

    public abstract boolean execute(CommandSender sender, String label, String[] args);

    public String getName() { return name; }
    public String getLabel() { return label; }
    public List<String> getAliases() { return aliases; }
    public String getDescription() { return description; }
    public Command setDescription(String description) { this.description = description; return this; }
    public String getUsage() { return usage; }
    public Command setUsage(String usage) { this.usage = usage; return this; }
    /**
     * Always returns true and changes nothing, while Paper only succeeds for the map that
     * registered the command.
     */
    public boolean unregister(CommandMap map) { return true; }
}

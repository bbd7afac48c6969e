// Stand-in for the Paper API: a command with its name, usage and aliases.
package org.bukkit.command;

import java.util.List;

public abstract class Command {
    private final String name;
    private final String usageMessage;
    private final List<String> aliases;

    /**
     * The description is dropped here, so there is no getDescription as in Paper.
     */
    protected Command(String name, String description, String usageMessage, List<String> aliases) {
        this.name = name;
        this.usageMessage = usageMessage;
        this.aliases = aliases;
    }

    public abstract boolean execute(CommandSender sender, String commandLabel, String[] args);

    public abstract List<String> tabComplete(CommandSender sender, String alias, String[] args)
            throws IllegalArgumentException;

    public String getName() {
        return name;
    }

    public String getUsage() {
        return usageMessage;
    }

    public List<String> getAliases() {
        return aliases;
    }
}

// Stand-in for the Paper API: a human that can have an inventory open.
package org.bukkit.entity;

import org.bukkit.command.CommandSender;

public interface HumanEntity extends CommandSender {
}

/*
 * Dispatches the afkrew command and its tab completion. It reads permission nodes and message
 * texts from the plugin's Config on every call. The use node gates everything, and gui and reload
 * each need one more node. Every branch of onCommand returns true.
 */
package me.syvivik.afkrewards;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Handler of /afkrew: "gui" opens the management menu, "reload" re-reads config.yml and rebuilds
 * the holograms; anything else gets the usage.
 */
public class AFKRewardsCommand {

    private final Afkrewards plugin;

    public AFKRewardsCommand(Afkrewards plugin) {
        this.plugin = plugin;
    }

    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        Config config = plugin.getConfigManager();
        // The use node is checked before the sub-command is looked at, so a sender without it does
        // not even get the usage text.
        if (!sender.hasPermission(config.getPermUse())) {
            sender.sendMessage(config.getPrefix() + config.getNoPermission());
            return true;
        }

        // No argument gives the empty string, which matches neither word and falls through to the
        // usage branch; lower-casing lets "GUI" or "Reload" work too.
        String subCommand = args.length > 0 ? args[0].toLowerCase() : "";
        if (subCommand.equals("gui")) {
            // Меню открывается только игроку
            if (!(sender instanceof Player)) {
                sender.sendMessage(config.getPrefix() + "§cЭта команда доступна только игрокам!");
            } else if (!sender.hasPermission(config.getPermGui())) {
                sender.sendMessage(config.getPrefix() + config.getNoPermission());
            } else {
                plugin.getGUI().openMainMenu((Player) sender);
            }
        } else if (subCommand.equals("reload")) {
            if (!sender.hasPermission(config.getPermAdmin())) {
                sender.sendMessage(config.getPrefix() + config.getNoPermission());
                return true;
            }
            // Перечитываем config.yml и пересоздаём голограммы
            config.load();
            // This runs after config.load, so the holograms are rebuilt from the values just read;
            // CommandTest sees a new hologram line right after reload.
            plugin.getHologramManager().reloadConfig();
            sender.sendMessage(config.getPrefix() + config.getConfigReloaded());
        } else {
            // The usage text comes from the command's registration, for example "/afkrew
            // [gui|reload]" in the tests.
            sender.sendMessage(config.getPrefix() + "§7Использование: " + command.getUsage());
        }
        return true;
    }

    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        List<String> completions = new ArrayList<>();
        Config config = plugin.getConfigManager();
        // Only the first argument is completed, so "afkrew gui " with a second, empty word gets an
        // empty list, as does a sender without the use node.
        if (args.length != 1 || !sender.hasPermission(config.getPermUse())) {
            return completions;
        }
        // The match is a case-insensitive prefix test: "RE" becomes "re", which "reload" starts
        // with, and an empty word matches both sub-commands.
        String typed = args[0].toLowerCase();
        // Предлагаем только те подкоманды, на которые у отправителя есть права
        if ("gui".startsWith(typed) && sender.hasPermission(config.getPermGui())) {
            completions.add("gui");
        }
        if ("reload".startsWith(typed) && sender.hasPermission(config.getPermAdmin())) {
            completions.add("reload");
        }
        return completions;
    }
}

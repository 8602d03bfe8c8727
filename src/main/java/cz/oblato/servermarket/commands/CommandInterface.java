package cz.oblato.servermarket.commands;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;

/**
 * A /market subcommand. args[0] is the subcommand name itself.
 */
public interface CommandInterface {
    boolean onCommand(CommandSender sender, Command command, String label, String[] args);
}

/*
 * Dispatches /market: a bare /market goes to the entry registered as "market", any other first
 * argument is looked up lower-cased and falls back to the "?" entry, and the chosen subcommand
 * receives the full argument array.
 */
package cz.oblato.servermarket.commands;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;

/**
 * Executor of /market. Subcommands are kept by lower-cased name, so args[0] matches ignoring case.
 */
public class CommandHandler implements CommandExecutor {
    private Map<String, CommandInterface> commands = new HashMap<>();

    public void register(String name, CommandInterface command) {
        commands.put(name.toLowerCase(), command);
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (args.length == 0) {
            // A "market" entry must be registered before the command is used.
            return commands.get("market").onCommand(sender, command, label, args);
        }
        // Unknown subcommands show the help.
        CommandInterface sub = commands.get(args[0].toLowerCase());
        if (sub == null) {
            sub = commands.get("?");
        }
        return sub.onCommand(sender, command, label, args);
    }
}

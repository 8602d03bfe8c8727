/*
 * Sends each line of lang.help to any sender, console included, reading the list on every call so
 * that a config reload changes the output.
 */
package cz.oblato.servermarket.commands;

import cz.oblato.servermarket.ServerMarket;
import cz.oblato.servermarket.api.MainAPI;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;

public class HelpCommand implements CommandInterface {
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        for (String line : ServerMarket.plConfig().getStringList("lang.help")) {
            MainAPI.sendMessage(line, sender);
        }
        return true;
    }
}

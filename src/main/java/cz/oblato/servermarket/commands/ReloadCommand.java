/*
 * Reloads the configuration through a fresh Config and confirms it for any sender with
 * servermarket.admin, console included; other senders get no reply.
 */
package cz.oblato.servermarket.commands;

import cz.oblato.servermarket.api.MainAPI;
import cz.oblato.servermarket.config.Config;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;

/**
 * Admin command that reloads config.yml.
 */
public class ReloadCommand implements CommandInterface {
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (sender.hasPermission("servermarket.admin")) {
            new Config().loadConfig();
            MainAPI.sendMessage("&aConfig reloaded.", sender);
        }
        return true;
    }
}

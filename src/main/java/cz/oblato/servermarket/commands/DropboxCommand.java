/*
 * Opens the sender's dropbox inventory, looked up by UUID, when the global
 * ServerMarket.DROPBOX_ENABLED flag is set, and otherwise tells the player it is disabled; console
 * senders are ignored.
 */
package cz.oblato.servermarket.commands;

import cz.oblato.servermarket.ServerMarket;
import cz.oblato.servermarket.api.MainAPI;
import cz.oblato.servermarket.api.MarketAPI;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Opens the player's dropbox when the dropbox is enabled.
 */
public class DropboxCommand implements CommandInterface {
    private MarketAPI api;

    public DropboxCommand(MarketAPI api) {
        this.api = api;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (sender instanceof Player) {
            Player p = (Player) sender;
            // The flag is read on every call, so its current value decides.
            if (ServerMarket.DROPBOX_ENABLED) {
                p.openInventory(api.getDropboxInventory(p.getUniqueId()));
            } else {
                MainAPI.sendMessage(ServerMarket.plConfig().getString("lang.dropbox_disabled"), p);
            }
        }
        // Returning true keeps Bukkit from printing the command usage.
        return true;
    }
}

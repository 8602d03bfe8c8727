/*
 * Opens the sender's returned items, looked up by UUID through getReturnedInvenotry, once canUse
 * allows; non-player senders and refused players get nothing further from here.
 */
package cz.oblato.servermarket.commands;

import cz.oblato.servermarket.api.MarketAPI;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Opens the player's returned items.
 */
public class ReturnedCommand implements CommandInterface {
    private MarketAPI api;

    public ReturnedCommand(MarketAPI api) {
        this.api = api;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (sender instanceof Player) {
            Player p = (Player) sender;
            if (MarketCommand.canUse(p)) {
                p.openInventory(api.getReturnedInvenotry(p.getUniqueId()));
            }
        }
        // Always true so Bukkit prints no usage text.
        return true;
    }
}

/*
 * Gives away the held stack: after the name argument and a non-empty main hand are checked, the
 * named player is resolved as an OfflinePlayer, the stack is stored for them through
 * insertReturndItem and the giver's hand is emptied. The recipient then finds it among returned
 * items, even if they were offline.
 */
package cz.oblato.servermarket.commands;

import cz.oblato.servermarket.ServerMarket;
import cz.oblato.servermarket.api.MainAPI;
import cz.oblato.servermarket.api.MarketAPI;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * Puts the stack held in the main hand into another player's returned items.
 */
public class GiftCommand implements CommandInterface {
    private MarketAPI api;

    public GiftCommand(MarketAPI api) {
        this.api = api;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (sender instanceof Player) {
            Player p = (Player) sender;
            // Arguments after the player name are ignored, and this usage check runs before the
            // hand check.
            if (args.length < 2) {
                MainAPI.sendMessage(ServerMarket.plConfig().getString("lang.gift_usage"), p);
                return true;
            }
            ItemStack item = p.getInventory().getItemInMainHand();
            if (item == null || item.getType() == Material.AIR) {
                MainAPI.sendMessage(ServerMarket.plConfig().getString("lang.empty_hand"), p);
                return true;
            }
            OfflinePlayer target = Bukkit.getOfflinePlayer(args[1]);
            // Bukkit.getOfflinePlayer(String) returns a player object even for a name never seen,
            // so only a past join or current presence proves the name real; a player who has quit
            // still qualifies.
            if (!target.hasPlayedBefore() && !target.isOnline()) {
                MainAPI.sendMessage(ServerMarket.plConfig().getString("lang.gift_unknown_player").replace("%player%", args[1]), p);
                return true;
            }
            String itemName = MainAPI.getItemName(item);
            api.insertReturndItem(item, target);
            p.getInventory().setItemInMainHand(null);
            // The message shows the name as typed in args[1].
            MainAPI.sendMessage(ServerMarket.plConfig().getString("lang.gift_sent").replace("%player%", args[1]).replace("%item_name%", itemName), p);
        }
        return true;
    }
}

/*
 * Handles the sell subcommand: once canUse passes, it checks the argument count, parses a price
 * that must be above 0, checks the held stack against the market's item rules and the seller's
 * listing limit, and only then hands the stack to MarketAPI, empties the hand and reports to the
 * player. Each refusal sends one configured message and stops before anything changes.
 */
package cz.oblato.servermarket.commands;

import cz.oblato.servermarket.ServerMarket;
import cz.oblato.servermarket.api.MainAPI;
import cz.oblato.servermarket.api.MarketAPI;

import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * Lists the stack held in the main hand at the given price.
 */
public class AddCmd implements CommandInterface {
    private MarketAPI api;

    public AddCmd(MarketAPI api) {
        this.api = api;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (sender instanceof Player) {
            Player p = (Player) sender;
            if (MarketCommand.canUse(p)) {
                // args[0] is the subcommand itself, so exactly one price must follow; "sell" and
                // "sell 1 2" both get the usage text.
                if (args.length != 2) {
                    MainAPI.sendMessage(ServerMarket.plConfig().getString("lang.add_usage"), p);
                    return true;
                }
                double price;
                try {
                    price = Double.parseDouble(args[1]);
                } catch (NumberFormatException error) {
                    // An unparsable price becomes 0 so it meets the same refusal as a typed 0,
                    // e.g. "x" gives 0, which is not above 0, so lang.add_wrong_price is sent.
                    price = 0;
                }
                // Also refuses NaN, which is not above 0 either.
                if (!(price > 0)) {
                    MainAPI.sendMessage(ServerMarket.plConfig().getString("lang.add_wrong_price"), p);
                    return true;
                }
                ItemStack item = p.getInventory().getItemInMainHand();
                if (item == null || item.getType() == Material.AIR) {
                    MainAPI.sendMessage(ServerMarket.plConfig().getString("lang.empty_hand"), p);
                    return true;
                }
                if (!MainAPI.isItemAllowedOnMarket(item)) {
                    MainAPI.sendMessage(ServerMarket.plConfig().getString("lang.item_not_allowed"), p);
                    return true;
                }
                // With max_listings 1 and one listing already placed, 1 >= 1 refuses the second.
                if (api.howManyListings(p) >= ServerMarket.plConfig().getInt("settings.max_listings")) {
                    MainAPI.sendMessage(ServerMarket.plConfig().getString("lang.max_listings"), p);
                    return true;
                }
                String itemName = MainAPI.getItemName(item);
                api.addItemToMarket(p, item, price);
                p.getInventory().setItemInMainHand(null);
                // String.replace works on literal text, so an item name containing $ or \ appears
                // exactly as typed.
                MainAPI.sendMessage(ServerMarket.plConfig().getString("lang.add").replace("%price%", MainAPI.formatNumber(price)).replace("%item_name%", itemName), p);
                api.updateMarket();
            }
        }
        // Always true, so Bukkit never prints the plugin.yml usage; non-player senders and a
        // failed canUse end here without a further message.
        return true;
    }
}

package cz.oblato.servermarket.commands;

import cz.oblato.servermarket.ServerMarket;
import cz.oblato.servermarket.api.MainAPI;
import cz.oblato.servermarket.api.MarketAPI;
import cz.oblato.servermarket.market.sorting.SortType;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Opens the market at page 1, newest first.
 */
public class MarketCommand implements CommandInterface {
    private MarketAPI api;

    public MarketCommand(MarketAPI api) {
        this.api = api;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (sender instanceof Player) {
            Player p = (Player) sender;
            if (canUse(p)) {
                p.openInventory(api.getMarketInventory(1, SortType.TIME_HIGHEST));
                api.setInitialPage(p);
                api.resetSortType(p);
            }
        }
        return true;
    }

    /**
     * A player with servermarket.use, not in a disabled world and not in bed; the last two are told why not.
     */
    public static boolean canUse(Player p) {
        if (!p.hasPermission("servermarket.use") || !MainAPI.checkWorld(p)) {
            return false;
        } else if (p.isSleeping()) {
            MainAPI.sendMessage(ServerMarket.plConfig().getString("lang.bed"), p);
            return false;
        }
        return true;
    }
}

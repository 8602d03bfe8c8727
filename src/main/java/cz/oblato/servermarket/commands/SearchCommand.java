/*
 * Opens a filtered market view for players allowed by MarketCommand.canUse. With three or more
 * arguments, args[1] chooses the search kind and the remaining arguments, joined with single
 * spaces, form the query. With fewer arguments it shows the sender's own listings. Lore and name
 * searches scan every listing newest first and keep at most one page of matches, which are handed
 * to getMarketInventory as a ready array. After the inventory opens, resetSortType and
 * setInitialPage are called, so that MarketClick's page and sort navigation starts from those
 * values.
 */
package cz.oblato.servermarket.commands;

import cz.oblato.servermarket.ServerMarket;
import cz.oblato.servermarket.api.MainAPI;
import cz.oblato.servermarket.api.MarketAPI;
import cz.oblato.servermarket.market.MarketItem;
import cz.oblato.servermarket.market.sorting.SortType;

import java.util.Arrays;
import java.util.List;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;

public class SearchCommand implements CommandInterface {
    /**
     * Supplies the inventories and the per-player page and sort state.
     */
    private MarketAPI api;

    public SearchCommand(MarketAPI api){
        this.api = api;
    }
    /**
     * Constants are matched against args[1] after upper-casing, so "lore" or "Lore" selects LORE.
     */
    private enum Search {
        PLAYER, LORE, NAME
    }
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (sender instanceof Player) {
            Player p = (Player) sender;
            if (MarketCommand.canUse(p)) {
                Inventory market;
                if(args.length >= 3) {
                    Search search;
                    try{
                        // An unknown kind makes valueOf throw. The reply then names the bad word
                        // and lists the choices via Arrays.toString, giving "[PLAYER, LORE,
                        // NAME]".
                        search = Search.valueOf(args[1].toUpperCase());
                    } catch(Exception e){
                        MainAPI.sendMessage(ServerMarket.plConfig().getString("lang.search_by_player").replace("%err%",args[1]).replace("%types%", Arrays.toString(Search.values())),p);
                        return true;
                    }
                    // Every enum constant has a case that assigns market or returns, so it is set
                    // before it is opened below.
                    market = null;
                    // Joins args[2] onward, e.g. ["search", "name", "Diamond", "Sword"] becomes
                    // "Diamond Sword", with no trailing space.
                    StringBuilder stringBuilder = new StringBuilder();
                    for (int i = 2; i<args.length;i++){
                        stringBuilder.append(args[i]);
                        if(i < args.length -1){
                            stringBuilder.append(" ");
                        }
                    }
                    switch (search){
                        case PLAYER:
                            // The player search uses only args[2] as the seller name and ignores
                            // the joined query.
                            OfflinePlayer seller = Bukkit.getOfflinePlayer(args[2]);
                            try {
                                // A NullPointerException from the lookup is reported with the
                                // lang.search_by_player text, without the %err% replacement used
                                // above.
                                market = api.getMarketInventory(1, SortType.TIME_HIGHEST, seller);
                            } catch (NullPointerException err) {
                                MainAPI.sendMessage(ServerMarket.plConfig().getString("lang.search_by_player"), p);
                                return true;
                            }
                            break;
                        case LORE:
                            List<MarketItem> loreListings = MarketAPI.getAllItems(SortType.TIME_HIGHEST);
                            // The array is one page long, and slots left without a match stay
                            // null. The break below stops the scan once the page is full, so only
                            // the newest matches are shown.
                            MarketItem[] loreMatches = new MarketItem[MarketAPI.ITEMS_PER_PAGE];
                            int loreCount = 0;
                            for (MarketItem mi : loreListings) {
                                if (loreCount >= MarketAPI.ITEMS_PER_PAGE) {
                                    break;
                                }
                                if (mi.getMarketItem() != null && mi.getMarketItem().hasItemMeta() && mi.getMarketItem().getItemMeta().hasLore()) {
                                    // List.contains compares whole lore lines for equality, so the
                                    // query must equal one complete lore line, case included, not
                                    // just part of one.
                                    if (mi.getMarketItem().getItemMeta().getLore().contains(stringBuilder.toString())) {
                                        loreMatches[loreCount] = mi;
                                        loreCount++;
                                    }
                                }
                            }
                            MainAPI.sendMessage("Trying to find items that have &a"+ stringBuilder.toString()+" &fin their lore.",p);
                            // The seller argument is null because the listings to show are passed
                            // in directly.
                            market = api.getMarketInventory(1, SortType.TIME_HIGHEST, null, loreMatches);
                            break;
                        case NAME:
                            List<MarketItem> nameListings = MarketAPI.getAllItems(SortType.TIME_HIGHEST);
                            MarketItem[] nameMatches = new MarketItem[MarketAPI.ITEMS_PER_PAGE];
                            int nameCount = 0;
                            for (MarketItem mi : nameListings) {
                                if (nameCount >= MarketAPI.ITEMS_PER_PAGE) {
                                    break;
                                }
                                if (mi.getMarketItem() != null) {
                                    // The name match is a case-sensitive substring test on the
                                    // name with colour codes stripped, e.g. "Sword" matches
                                    // "Diamond Sword".
                                    if (ChatColor.stripColor(MainAPI.getItemName(mi.getMarketItem())).contains(stringBuilder.toString())) {
                                        nameMatches[nameCount] = mi;
                                        nameCount++;
                                    }
                                }
                            }
                            MainAPI.sendMessage("Trying to find items that have &a"+ stringBuilder.toString()+" &fin their name.",p);
                            market = api.getMarketInventory(1, SortType.TIME_HIGHEST, null, nameMatches);
                            break;

                    }
                } else{
                    // Fewer than three arguments shows the sender's own listings.
                    OfflinePlayer self = Bukkit.getOfflinePlayer(p.getUniqueId());
                    market = api.getMarketInventory(1, SortType.TIME_HIGHEST, self);
                }
                p.openInventory(market);
                api.resetSortType(p);
                api.setInitialPage(p);
            }
        }
        return true;

    }
}

/*
 * Handles clicks in the dropbox inventory while ServerMarket.DROPBOX_ENABLED is set. Each click is
 * cancelled. Raw slot 45 returns to the market at the player's stored page and sort. Slots 0–44
 * pay out the matching dropbox entry. Clicks above 45, including the player's own inventory, close
 * the view. A payout deposits the money, optionally gives the receipt item, removes the entry,
 * reports the amount and reopens the dropbox so it shows the remaining entries.
 */
package cz.oblato.servermarket.events;

import cz.oblato.servermarket.ServerMarket;
import cz.oblato.servermarket.api.MainAPI;
import cz.oblato.servermarket.api.MarketAPI;
import cz.oblato.servermarket.market.DropboxItem;
import cz.oblato.servermarket.market.holders.DropboxInventoryHolder;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;

public class DropboxClick implements Listener {
    MarketAPI api;

    public DropboxClick(MarketAPI api){
        this.api = api;
    }

    @EventHandler
    public void onDropboxClick(InventoryClickEvent event) {
        int slot = event.getRawSlot();
        if(ServerMarket.DROPBOX_ENABLED && (slot >= 0) && (event.getInventory().getHolder() instanceof DropboxInventoryHolder)) {
            Player p = (Player) event.getWhoClicked();
            // Cancelled so items cannot be dragged out; money and book are handed over only below.
            event.setCancelled(true);
            // The array is indexed by raw slot, so slot i shows items[i].
            DropboxItem[] items = MarketAPI.getDropBoxForUUID(p.getUniqueId());
            if(slot <= 45){
                if(slot == 45){
                    p.closeInventory();
                    p.openInventory(api.getMarketInventory(api.getPage(p),api.getSortType(p)));
                    return;
                }
                if(items[slot] != null){
                    p.closeInventory();
                    DropboxItem item = items[slot];
                    // The view is already closed here. Without free space, or when the entry
                    // belongs to someone else, nothing is paid and the dropbox is not reopened.
                    if(!MainAPI.hasSpace(p)) return;
                    if(!p.getUniqueId().equals(item.getOwnerUUID())) return;

                    ServerMarket.economy.depositPlayer(Bukkit.getServer().getOfflinePlayer(p.getUniqueId()), item.getMoney());
                    if(ServerMarket.plConfig().getBoolean("settings.give_book_on_sell")) p.getInventory().addItem(item.getItem());
                    // The entry is removed after the deposit so that it cannot be claimed again.
                    api.removeFromDropbox(item.getId());
                    MainAPI.sendMessage(ServerMarket.getPlugin().getConfig().getString("lang.drop_box").replace("%money%", MainAPI.formatNumber(item.getMoney())).replace("%currency%", ServerMarket.getPlugin().getConfig().getString("lang.currency")), p);
                    p.openInventory(api.getDropboxInventory(p.getUniqueId()));
                }
            } else p.closeInventory();
        }
    }
}

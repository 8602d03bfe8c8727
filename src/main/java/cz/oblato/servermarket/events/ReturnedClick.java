/*
 * Handles clicks in the returned-items inventory and works like DropboxClick. Each click is
 * cancelled. Raw slot 45 goes back to the market at the player's stored page and sort. Slots 0–44
 * claim the returned item in that slot. Clicks above 45, including the player's own inventory,
 * close the view. A claim needs free inventory space and ownership of the item, and then the view
 * reopens to show what remains.
 */
package cz.oblato.servermarket.events;

import cz.oblato.servermarket.api.MainAPI;
import cz.oblato.servermarket.api.MarketAPI;
import cz.oblato.servermarket.market.ReturnedItem;
import cz.oblato.servermarket.market.holders.ReturnedInventoryHolder;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;

public class ReturnedClick implements Listener {
    MarketAPI api;

    public ReturnedClick(MarketAPI api){
        this.api = api;
    }

    @EventHandler
    public void onReturnedClick(InventoryClickEvent event) {
        final int slot = event.getRawSlot();
        if((slot >= 0) && (event.getInventory().getHolder() instanceof ReturnedInventoryHolder)) {
            Player whoClicked = (Player) event.getWhoClicked();
            event.setCancelled(true);

            // The array is indexed by raw slot, so slot i shows returnedItems[i].
            ReturnedItem[] returnedItems = MarketAPI.getReturnedItems(whoClicked.getUniqueId());
            if(slot <= 45){

                if(slot == 45){
                    whoClicked.closeInventory();
                    whoClicked.openInventory(api.getMarketInventory(api.getPage(whoClicked), api.getSortType(whoClicked)));
                    return;
                }
                if(returnedItems[slot] != null){
                    whoClicked.closeInventory();
                    ReturnedItem item = returnedItems[slot];

                    // The view is already closed, so a failed space or owner check simply leaves
                    // it closed without handing anything over.
                    if(!MainAPI.hasSpace(whoClicked)) return;
                    if(!whoClicked.getUniqueId().equals(item.getSellerUUID())) return;

                    MarketAPI.getItemFromReturned(whoClicked, item.getId());
                    // Reopening rebuilds the view without the item just claimed.
                    whoClicked.openInventory(api.getReturnedInvenotry(whoClicked.getUniqueId()));
                }
            } else whoClicked.closeInventory();
        }
    }
}

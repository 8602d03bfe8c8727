/*
 * Handles every click in a market inventory, and cancels each one so items never move. Raw slots
 * 45–53 form a control row: 48 and 50 page back and forward, 45 opens returned items, 46 opens the
 * dropbox when enabled, and 49 cycles the sort. Slots 0–44 hold listings. A first click swaps a
 * listing for a confirmation item tagged with its id, and clicking that confirmation buys it.
 * Shift-click by an op or admin removes the listing, and a seller clicking their own listing moves
 * it to their returned items. A purchase fires MarketBuyEvent, whose listeners may cancel it or
 * change price and tax, then moves the money, pools the tax, delivers the item, logs the sale and
 * notifies the seller.
 */
package cz.oblato.servermarket.events;

import cz.oblato.servermarket.ServerMarket;
import cz.oblato.servermarket.api.MainAPI;
import cz.oblato.servermarket.api.MarketAPI;
import cz.oblato.servermarket.api.MarketBuyEvent;
import cz.oblato.servermarket.market.MarketItem;
import cz.oblato.servermarket.market.holders.MarketInventoryHolder;
import cz.oblato.servermarket.market.sorting.SortType;
import cz.oblato.servermarket.utils.AbstractValue;

import java.util.Objects;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class MarketClick implements Listener {
    private MarketAPI api;

    public MarketClick(MarketAPI api){
        this.api = api;
    }

    @EventHandler
    public void onMarketItemClick(InventoryClickEvent event) {
        if (event.getInventory().getHolder() instanceof MarketInventoryHolder) {
            Player whoClicked = (Player) event.getWhoClicked();

            event.setCancelled(true);
            final int slot = event.getRawSlot();
            // Raw slots above 53 lie in the player's own inventory below the 54-slot market.
            // updateInventory resyncs the client after the cancelled click.
            if (slot > 53) {
                whoClicked.updateInventory();
                return;
            }
            if(slot < 0){
                return;
            }
            if(slot >= 45) {
                if(slot == 50) {
                    // The next page is built first and is entered only if its first slot has an
                    // item, so paging stops at the last non-empty page.
                    Inventory nextpage = api.getMarketInventory(api.getPage(whoClicked) + 1, api.getSortType(whoClicked));
                    if (nextpage.getItem(0) == null) {
                        return;
                    }
                    api.addToPage(whoClicked);
                    whoClicked.openInventory(nextpage);
                } else if (slot == 48) {
                    api.substractPage(whoClicked);
                    whoClicked.openInventory(api.getMarketInventory(api.getPage(whoClicked), api.getSortType(whoClicked)));
                } else if (slot == 45) {
                    whoClicked.openInventory(api.getReturnedInvenotry(whoClicked.getUniqueId()));
                } else if ((ServerMarket.DROPBOX_ENABLED) && slot == 46) {
                        whoClicked.openInventory(api.getDropboxInventory(whoClicked.getUniqueId()));
                } else if (slot == 49) {
                    // The next sort type is stored for the player, and the same page is rebuilt
                    // with it.
                    SortType next = api.getSortType(whoClicked).getNext();
                    api.sortType(whoClicked, next);
                    whoClicked.openInventory(api.getMarketInventory(api.getPage(whoClicked), next));
                }
            } else {
                if (event.getInventory().getItem(slot) == null) {
                    return;
                }

                final ItemStack itemStack = event.getInventory().getItem(slot);


                final MarketItem marketitem = MarketAPI.getMarketItem(Integer.parseInt(AbstractValue.getInstance().getAbstractValue(itemStack, "table_id")));

                // A null result means the listing is gone, for example bought or removed after the
                // view was opened.
                if (marketitem == null) {
                    whoClicked.closeInventory();
                    MainAPI.sendMessage(ServerMarket.plConfig().getString("lang.doesnotexist"), whoClicked);
                    return;
                }
                // The seller is notified only while online. The market is then refreshed and
                // reopened at the admin's page.
                if (event.isShiftClick() && (whoClicked.isOp() || whoClicked.hasPermission("servermarket.admin"))) {
                    if (Bukkit.getPlayer(marketitem.getSellerUUID()) != null) {
                        MainAPI.sendMessage(ServerMarket.plConfig().getString("lang.admin_remove_notification").replace("%item_name%", MainAPI.getItemName(marketitem.getItem())), Bukkit.getPlayer(marketitem.getSellerUUID()));
                    }
                    api.adminMarketRemove(marketitem, whoClicked);
                    api.updateMarket();
                    whoClicked.openInventory(api.getMarketInventory(api.getPage(whoClicked), api.getSortType(whoClicked)));
                    return;
                }
                // Clicking your own listing withdraws it into your returned items instead of
                // buying it.
                if (whoClicked.getUniqueId().equals(marketitem.getSellerUUID())) {
                    api.insertReturnedItem(marketitem);
                    whoClicked.closeInventory();
                    api.updateMarket();
                    return;
                }
                if (!MainAPI.hasSpace(whoClicked)) {
                    whoClicked.closeInventory();
                    return;
                }

                // Any confirmation item left in another slot is turned back into its listing, or
                // cleared if that listing no longer exists, so at most one confirmation is shown
                // at a time.
                for (int i = 0; i < event.getInventory().getContents().length; i++) {
                    final ItemStack pending = event.getInventory().getContents()[i];

                    if ((slot != i) && (pending != null) && pending.hasItemMeta() && pending.getItemMeta().hasDisplayName()) {
                        if (pending.getItemMeta().getDisplayName().equals(MarketAPI.CONFIRMATION_ITEM.getItemMeta().getDisplayName())) {
                            final MarketItem it = MarketAPI.getMarketItem(Integer.parseInt(AbstractValue.getInstance().getAbstractValue(pending, "table_id")));
                            event.getInventory().setItem(i, it != null ? it.getMarketItem() : null);
                            break;
                        }
                    }
                }

                // A slot already showing the confirmation item means this is the second click, so
                // the purchase proceeds.
                if (event.getInventory().getItem(slot).getItemMeta().hasDisplayName() && event.getInventory().getItem(slot).getItemMeta().getDisplayName().equals(MarketAPI.CONFIRMATION_ITEM.getItemMeta().getDisplayName())) {
                    whoClicked.closeInventory();
                    double price = 0;

                    double taxesPercentual = 0;
                    // The event starts with the listing's price and applied tax. Both are read
                    // back from the event below, so listeners can change them.
                    final MarketBuyEvent buyEvent = new MarketBuyEvent(whoClicked, Bukkit.getOfflinePlayer(marketitem.getSellerUUID()), marketitem.getItem(), marketitem.getPrice(), marketitem.getAppliedTax(), marketitem.getId());

                    Bukkit.getServer().getPluginManager().callEvent(buyEvent);

                    if (buyEvent.isCancelled()) {
                        return;
                    }
                    taxesPercentual = buyEvent.getTax();
                    price = buyEvent.getPrice();

                    // The buyer pays the full price, and the tax is taken from the seller's share.
                    // The tax value is a fraction, e.g. price 200 with tax 0.05 gives taxes 10
                    // after MainAPI.round, so the buyer pays 200 and the seller gets 190.
                    double finalPrice = price;
                    double taxes = 0;
                    if (taxesPercentual > 0) {
                         taxes = MainAPI.round(price * taxesPercentual);
                         price = price - taxes;
                    }
                    final String itemName = MainAPI.getItemName(buyEvent.getItem());
                    if (ServerMarket.economy.has(whoClicked, finalPrice)) {
                        ServerMarket.economy.withdrawPlayer(whoClicked, finalPrice);
                        // The tax is pooled only once the buyer has paid.
                        if (taxes > 0 && ServerMarket.plConfig().contains("settings.collect_taxmoney") && ServerMarket.plConfig().getBoolean("settings.collect_taxmoney")) {
                            double collected = (double) MainAPI.getVariable("tax.money");
                            MainAPI.setVariable("tax.money", collected + taxes);
                        }
                        // Without the dropbox the seller is paid at once. With it, a dropbox entry
                        // is stored holding the seller's share and a receipt from MainAPI.getBook.
                        if (!ServerMarket.DROPBOX_ENABLED) {
                            ServerMarket.economy.depositPlayer(buyEvent.getSeller(), price);
                        } else {
                            api.addDropbox(MainAPI.getBook(whoClicked.getName(), finalPrice, price, itemName), buyEvent.getSeller().getUniqueId(), price);
                        }

                        api.giveItemFromMarket(buyEvent.getBuyer(), marketitem.getId());

                        api.updateMarket();
                        whoClicked.openInventory(api.getMarketInventory(api.getPage(whoClicked), api.getSortType(whoClicked)));
                        // The log records the full price paid and the tax fraction, not the
                        // seller's share.
                        api.insertIntoLog(marketitem.getItem(), whoClicked.getUniqueId(), buyEvent.getSeller().getUniqueId(), finalPrice, taxesPercentual);
                        if ((Bukkit.getPlayer(buyEvent.getSeller().getUniqueId()) != null) && Bukkit.getPlayer(buyEvent.getSeller().getUniqueId()).isOnline()) {
                            // The receipt book is given directly only when the dropbox is off,
                            // because with the dropbox the entry already carries it.
                            if (!ServerMarket.DROPBOX_ENABLED && ServerMarket.plConfig().getBoolean("settings.give_book_on_sell")) {
                                MainAPI.giveBook(Bukkit.getPlayer(buyEvent.getSeller().getUniqueId()), whoClicked.getName(), finalPrice, price, itemName);
                            }
                            MainAPI.sendMessage(ServerMarket.plConfig().getString("lang.buynot").replace("%amount%", MainAPI.formatNumber(finalPrice)).replace("%buyer%",
                                    whoClicked.getName()).replace("%item_name%", itemName), Bukkit.getPlayer(marketitem.getSellerUUID()));
                        }
                    } else {
                        // A seller without a known name is shown as "Unknown".
                        MainAPI.sendMessage(ServerMarket.plConfig().getString("lang.nomoney").replace("%money%", MainAPI.formatNumber(finalPrice)).replace("%item_name%", itemName).replace("%seller%", Objects.toString(buyEvent.getSeller().getName(), "Unknown")), whoClicked);
                    }
                } else {
                    // The shared template is cloned before tagging so that CONFIRMATION_ITEM keeps
                    // no listing id.
                    event.getInventory().setItem(slot, AbstractValue.getInstance().setAbstractValue(MarketAPI.CONFIRMATION_ITEM.clone(), "table_id", marketitem.getId()));
                }
            }
        }
    }

}

/*
 * A Bukkit event describing a market purchase: the buyer, the seller, the item, the price, the tax
 * and the market entry id. Listeners may replace the item, price and tax, and may set the cancel
 * flag. Buyer, seller and id are fixed when the event is built.
 */
package cz.oblato.servermarket.api;

import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;
import org.bukkit.inventory.ItemStack;

public class MarketBuyEvent extends Event {

    /**
     * One list shared by every instance. It is returned both by getHandlers and by the static
     * getHandlerList that Bukkit looks up when listeners register.
     */
    private static final HandlerList handlers = new HandlerList();

    private Player buyer;
    private OfflinePlayer seller;
    private ItemStack item;
    private double price;
    private double tax;
    private int marketid;

    /**
     * Starts false. The class does not implement Cancellable, so the flag matters only where the
     * code that fires the event reads isCancelled.
     */
    private boolean cancel = false;

    /**
     * The seller is an OfflinePlayer, so it may refer to someone who is not online.
     */
    public MarketBuyEvent(Player buyer, OfflinePlayer seller, ItemStack item,
                          double price, double tax, int marketid) {
        this.buyer = buyer;
        this.item = item;
        this.price = price;
        this.tax = tax;
        this.seller = seller;
        this.marketid = marketid;
    }

    public Player getBuyer() {
        return buyer;
    }

    public OfflinePlayer getSeller() {
        return seller;
    }

    public ItemStack getItem() {
        return item;
    }

    public void setItem(ItemStack item) {
        this.item = item;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public double getTax() {
        return tax;
    }

    public void setTax(double tax) {
        this.tax = tax;
    }

    public int getMarketItemId() {
        return marketid;
    }

    @Override
    public HandlerList getHandlers() {
        return handlers;
    }

    public void setCanceled(boolean cancel) {
        this.cancel = cancel;
    }

    public boolean isCancelled() {
        return cancel;
    }

    public static HandlerList getHandlerList() {
        return handlers;
    }
}

/*
 * Holds an item returned from the market, with the time it entered the market, the seller's UUID
 * and a creation timestamp. The item and id are passed to MItem, and the other values are read
 * back through plain getters.
 */
package cz.oblato.servermarket.market;

import java.sql.Timestamp;
import java.util.UUID;

import org.bukkit.inventory.ItemStack;

public class ReturnedItem extends MItem{
    private int page;
    private long time_entered;
    private double price;
    private UUID seller;
    private Timestamp createdAt;

    public ReturnedItem(ItemStack item, int id, long time_entered, UUID seller, Timestamp createdAt){
        super(item, id);
        this.time_entered = time_entered;
        this.seller = seller;
        this.createdAt = createdAt;
    }

    public int getPage() {
        return page;
    }

    public long getEnterTime() {
        return time_entered;
    }

    public double getPrice() {
        return price;
    }

    public UUID getSellerUUID() {
        return seller;
    }

    public Timestamp getCreatedAt() {
        return createdAt;
    }
}

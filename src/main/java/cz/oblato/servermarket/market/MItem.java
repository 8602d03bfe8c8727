package cz.oblato.servermarket.market;

import org.bukkit.inventory.ItemStack;

/**
 * Base of the market, returned and dropbox entries: the stored item and its table id.
 */
public class MItem {
    private ItemStack item;
    private int id;

    public MItem(ItemStack item, int id) {
        this.item = item;
        this.id = id;
    }

    public ItemStack getItem() {
        return item;
    }

    public int getId() {
        return id;
    }
}

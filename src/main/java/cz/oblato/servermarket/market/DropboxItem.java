/*
 * Holds a dropbox item together with a money amount and the owner's UUID; the item and id are
 * passed to MItem.
 */
package cz.oblato.servermarket.market;

import java.util.UUID;

import org.bukkit.inventory.ItemStack;

public class DropboxItem extends MItem{
    private double money;
    private UUID owner;

    public DropboxItem(ItemStack item, int id, UUID uuid, double money){
        super(item, id);
        this.owner = uuid;
        this.money = money;
    }

    public double getMoney() {
        return money;
    }

    public UUID getOwnerUUID() {
        return owner;
    }
}

/*
 * Implements InventoryHolder but returns null from getInventory and holds no state; only its type
 * matters.
 */
package cz.oblato.servermarket.market.holders;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

public class DropboxInventoryHolder implements InventoryHolder {
    @Override
    public Inventory getInventory() {
        return null;
    }
}

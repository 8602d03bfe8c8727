// Stand-in for the server API's ItemFactory (not the real API): a fresh meta for a material.
package org.bukkit.inventory;

import org.bukkit.Material;
import org.bukkit.inventory.meta.BookMeta;
import org.bukkit.inventory.meta.ItemMeta;

public class ItemFactory {
    public ItemMeta getItemMeta(Material material) {
        return material == Material.AIR ? null : material == Material.WRITTEN_BOOK ? new BookMeta() : new ItemMeta();
    }
}

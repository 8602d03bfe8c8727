// Stand-in for the server API's InventoryView (not the real API): what a player has open, with its title.
package org.bukkit.inventory;

import org.bukkit.entity.Player;

public class InventoryView {
    private final Inventory top;
    private final Player player;
    private final String title;

    public InventoryView(Inventory top, Player player, String title) {
        this.top = top;
        this.player = player;
        this.title = title;
    }

    public Inventory getTopInventory() {
        return top;
    }

    public Player getPlayer() {
        return player;
    }

    public String getTitle() {
        return title;
    }
}

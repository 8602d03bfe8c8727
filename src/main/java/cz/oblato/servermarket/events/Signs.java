/*
 * Converts typed signs into market signs and opens the market when one is right-clicked. A new
 * sign whose first line matches the configured line1 text is either reformatted for admins or
 * rejected for everyone else. A placed sign counts as a market sign only when its first line
 * equals the colorized line1, so both handlers depend on the same config key and colorizing. The
 * market then opens at the player's stored page and sort type.
 */
package cz.oblato.servermarket.events;

import cz.oblato.servermarket.ServerMarket;
import cz.oblato.servermarket.api.MainAPI;
import cz.oblato.servermarket.api.MarketAPI;
import cz.oblato.servermarket.commands.MarketCommand;

import org.bukkit.block.Block;
import org.bukkit.block.Sign;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.SignChangeEvent;
import org.bukkit.event.player.PlayerInteractEvent;

public class Signs implements Listener {

    MarketAPI marketapi;

    public Signs(MarketAPI marketapi){
        this.marketapi=marketapi;
    }

    @EventHandler
    public void onSignCreate(SignChangeEvent event){
        if(event.getBlock().getState() instanceof Sign) {
            // The match ignores case and compares against the raw, uncolored config text. An empty
            // first line never qualifies, even when line1 is configured empty.
            if(event.getLine(0).equalsIgnoreCase(ServerMarket.plConfig().getString("settings.sign.line1")) && !event.getLine(0).isEmpty()) {
                if (event.getPlayer().hasPermission("servermarket.admin")) {
                    event.setLine(0, MainAPI.colorizeText(ServerMarket.getPlugin().getConfig().getString("settings.sign.line1")));

                    // i runs from 2 to 4, so config keys line2 to line4 fill sign indices 1 to 3.
                    // An empty config value leaves the player's own text on that line.
                    for (int i = 2; i < 5; i++) {
                        if (!ServerMarket.getPlugin().getConfig().getString("settings.sign.line" + i).equals("")) {
                            event.setLine(i - 1, MainAPI.colorizeText(ServerMarket.getPlugin().getConfig().getString("settings.sign.line" + i)));
                        }
                    }
                } else {
                    event.setCancelled(true);
                }
            }
        }
    }

    @EventHandler
    public void onInteract(PlayerInteractEvent e) {
        Block b = e.getClickedBlock();
        Player p = e.getPlayer();

        if (e.getAction() == Action.RIGHT_CLICK_BLOCK) {
            if (b != null) {
                // Matching on the type name accepts any material whose name contains SIGN before
                // the cast to Sign.
                if(b.getState().getType().name().contains("SIGN")) {
                   Sign sign = (Sign) b.getState();
                   if(sign.getLine(0).equals(MainAPI.colorizeText(ServerMarket.getPlugin().getConfig().getString("settings.sign.line1")))){
                       if (MarketCommand.canUse(p)) {
                           p.openInventory(marketapi.getMarketInventory(marketapi.getPage(p), marketapi.getSortType(p)));
                       }

                   }
                }
            }
        }
    }
}

/*
 * Rebuilds the cached first market page, sorted newest first by id, then asks the market API to
 * update the market.
 */
package cz.oblato.servermarket.runnables;

import cz.oblato.servermarket.ServerMarket;
import cz.oblato.servermarket.api.MarketAPI;
import cz.oblato.servermarket.market.sorting.SortType;

import org.bukkit.scheduler.BukkitRunnable;

public class RefreshMarketPagesCacheTask extends BukkitRunnable{

    @Override
    public void run(){
        MarketAPI.setCachedMarketPage(MarketAPI.getItems(1, SortType.TIME_HIGHEST));
        ServerMarket.getMarketApi().updateMarket();
    }
}

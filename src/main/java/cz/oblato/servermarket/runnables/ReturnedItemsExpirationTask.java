/*
 * Deletes returned items whose createdAt is older than the configured cooldown. Each run computes
 * a cutoff timestamp, selects the matching ids through a prepared statement, and deletes each one
 * via MarketAPI. The statement is closed in every case.
 */
package cz.oblato.servermarket.runnables;

import cz.oblato.servermarket.Database;
import cz.oblato.servermarket.ServerMarket;
import cz.oblato.servermarket.api.MarketAPI;
import cz.oblato.servermarket.utils.DbUtils;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

import org.bukkit.scheduler.BukkitRunnable;

public class ReturnedItemsExpirationTask extends BukkitRunnable {
    private Database db = new Database();

    @Override
    public void run(){
        // The cooldown is configured in seconds. For example, 86400 gives a cutoff exactly one day
        // before now.
        long expiration_cooldown = (ServerMarket.plConfig().getLong( "settings.returned_items_settings.expiration.expiration_cooldown")) * 1000L;
        long expiration_millis = (System.currentTimeMillis() - expiration_cooldown);
        Timestamp expiration_timestamp = new Timestamp(expiration_millis);

        PreparedStatement ps = null;
        try{
            // Rows with a null createdAt are excluded, so this task never removes them.
            ps = Database.getConnection().prepareStatement("SELECT id FROM "+db.getExpiredTable()+" WHERE createdAt < ? AND createdAt IS NOT NULL");
            ps.setTimestamp(1, expiration_timestamp);
            ResultSet rs = ps.executeQuery();

            while (rs.next()){
                MarketAPI.deleteReturnedItem(rs.getInt("id"));
            }

        } catch (SQLException e){
            e.printStackTrace();
        } finally {
            // Closing the statement also closes its result set.
            DbUtils.closeQuietly(ps);
        }
    }
}

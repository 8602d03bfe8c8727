/*
 * Periodic task that expires market entries older than the configured lifetime. Each run selects
 * the ids whose time value is earlier than now minus settings.expire seconds and passes each one
 * to makeItemExpired. The result set is closed afterwards, even when reading fails.
 */
package cz.oblato.servermarket.runnables;

import cz.oblato.servermarket.Database;
import cz.oblato.servermarket.ServerMarket;
import cz.oblato.servermarket.api.MainAPI;
import cz.oblato.servermarket.api.MarketAPI;
import cz.oblato.servermarket.utils.DbUtils;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.bukkit.scheduler.BukkitRunnable;

public class ExpireTask extends BukkitRunnable {
    private Database db = new Database();
    /**
     * The lifetime is read once, when the task is created, so a config change affects only new
     * task instances.
     */
    private final long TIMEOUT = ServerMarket.plConfig().getLong("settings.expire") * 1000L;
    private MarketAPI market;
    
    public ExpireTask(MarketAPI market) {
    	this.market = market;
    }

    @Override
    public void run() {
        long expiredTimestamp = System.currentTimeMillis() - TIMEOUT; //expired time
        ResultSet rs = MainAPI.getResultset("SELECT id FROM " + db.getTable() + " WHERE time < " + expiredTimestamp);

        try {
			while (rs.next()) market.makeItemExpired(rs.getInt("id"));
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			DbUtils.closeQuietly(rs);
		}
    }
}

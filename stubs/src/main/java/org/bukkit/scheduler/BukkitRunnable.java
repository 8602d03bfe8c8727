// Stand-in for the server API's BukkitRunnable (not the real API).
package org.bukkit.scheduler;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

public abstract class BukkitRunnable implements Runnable {

    /**
     * Returns no task and can be scheduled twice, while Bukkit's throws IllegalStateException
     * then.
     */
    public void runTaskTimerAsynchronously(Plugin plugin, long delay, long period) {
        Bukkit.getServer().getScheduler().runTaskTimerAsynchronously(plugin, this, delay, period);
    }

    public void runTaskAsynchronously(Plugin plugin) {
        Bukkit.getServer().getScheduler().runTaskTimerAsynchronously(plugin, this, 0, -1);
    }
}

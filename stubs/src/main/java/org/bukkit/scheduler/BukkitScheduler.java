// Stand-in for the server API's scheduler (not the real API): tasks come due in real time at 20 ticks a second
// and run when the server lets them (before each action and while it waits).
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.Plugin;

public class BukkitScheduler {
    private final List<Object[]> tasks = new ArrayList<>();

    public void runTaskTimerAsynchronously(Plugin plugin, Runnable task, long delay, long period) {
        tasks.add(new Object[] {plugin, task, System.currentTimeMillis() + delay * 50, period * 50});
    }

    public void cancelTasks(Plugin plugin) {
        tasks.removeIf(entry -> entry[0] == plugin);
    }

    /** Runs each task that has come due; a repeating task is put back one period later. */
    public void runDueTasks() {
        for (Object[] entry : new ArrayList<>(tasks)) {
            if ((long) entry[2] <= System.currentTimeMillis() && tasks.contains(entry)) {
                if ((long) entry[3] < 0) {
                    tasks.remove(entry);
                } else {
                    entry[2] = System.currentTimeMillis() + (long) entry[3];
                }
                try {
                    ((Runnable) entry[1]).run();
                } catch (Throwable t) {
                    ((Plugin) entry[0]).getLogger().severe("Task threw: " + t);
                    t.printStackTrace();
                }
            }
        }
    }
}

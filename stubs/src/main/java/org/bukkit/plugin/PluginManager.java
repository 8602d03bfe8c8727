// Stand-in for the server API's PluginManager (not the real API): the plug-ins, their listeners and events.
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public class PluginManager {
    private final Map<String, Plugin> plugins = new LinkedHashMap<>();
    private final List<Object[]> handlers = new ArrayList<>();

    public void addPlugin(Plugin plugin) {
        plugins.put(plugin.getName(), plugin);
    }

    public Plugin getPlugin(String name) {
        return plugins.get(name);
    }

    public List<Plugin> getPlugins() {
        return new ArrayList<>(plugins.values());
    }

    /**
     * Unlike Bukkit, this accepts a disabled plug-in and keeps no priority, so handlers run in
     * registration order and are not sorted by EventPriority.
     */
    public void registerEvents(Listener listener, Plugin plugin) {
        for (Method method : listener.getClass().getMethods()) {
            if (method.isAnnotationPresent(EventHandler.class) && method.getParameterCount() == 1
                    && Event.class.isAssignableFrom(method.getParameterTypes()[0])) {
                handlers.add(new Object[] {plugin, listener, method});
            }
        }
    }

    /** Calls every handler whose parameter accepts the event, in the order they were registered. */
    public void callEvent(Event event) {
        for (Object[] handler : new ArrayList<>(handlers)) {
            Method method = (Method) handler[2];
            if (!method.getParameterTypes()[0].isInstance(event) || !((Plugin) handler[0]).isEnabled()) {
                continue;
            }
            if (method.getAnnotation(EventHandler.class).ignoreCancelled() && event instanceof Cancellable
                    && ((Cancellable) event).isCancelled()) {
                continue;
            }
            try {
                method.invoke(handler[1], event);
            } catch (IllegalAccessException | InvocationTargetException e) {
                ((Plugin) handler[0]).getLogger().log(Level.SEVERE, "Could not pass event "
                        + event.getClass().getSimpleName() + " to " + ((Plugin) handler[0]).getName(), e.getCause());
            }
        }
    }

    public void enablePlugin(Plugin plugin) {
        if (!plugin.isEnabled() && plugin instanceof JavaPlugin) {
            ((JavaPlugin) plugin).setEnabled(true);
        }
    }

    public void disablePlugin(Plugin plugin) {
        if (plugin.isEnabled() && plugin instanceof JavaPlugin) {
            ((JavaPlugin) plugin).setEnabled(false);
            // Drops only the plug-in's listeners and tasks, while Bukkit's disable also
            // unregisters its services.
            handlers.removeIf(handler -> handler[0] == plugin);
            Bukkit.getServer().getScheduler().cancelTasks(plugin);
        }
    }
}

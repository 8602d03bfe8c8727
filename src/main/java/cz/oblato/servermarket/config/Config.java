package cz.oblato.servermarket.config;

import cz.oblato.servermarket.ServerMarket;

import org.bukkit.configuration.file.FileConfiguration;

public class Config {

    public void loadConfig() {

        // Reads the file as it is on disk first. With copyDefaults on, bundled default values are
        // then written into the file on save. Reloading afterwards makes the in-memory config match
        // the disk.
        ServerMarket.getPlugin().reloadConfig();
        ServerMarket.plConfig().options().copyDefaults(true);

        ServerMarket.getPlugin().saveConfig();
        ServerMarket.getPlugin().reloadConfig();
    }

    /**
     * Writes the value only when the path is absent, so existing settings are never overwritten.
     * Null arguments are ignored.
     */
    private static void setDefault(FileConfiguration config, String path, Object setting) {

        if (config == null) {
            return;
        }

        if (path == null) {
            return;
        }

        if (setting == null) {
            return;
        }

        if (!config.contains(path)) {
            config.set(path, setting);
        }
    }
}

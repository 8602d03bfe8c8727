/*
 * Upgrades config.yml when its settings.config_version is below ServerMarket.CONFIG_VERSION. It
 * backs the file up to config.yml.old, lets the plugin write its bundled default config, and adds
 * to the old settings only the paths the default has and the old file lacks, so the user's values
 * are kept. The merged result is stamped with the current version, saved, reloaded and logged path
 * by path. Nothing happens when the file is missing or already current.
 */
package cz.oblato.servermarket.utils;

import cz.oblato.servermarket.ServerMarket;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.stream.Collectors;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.util.FileUtil;

public class ConfigUtil {

    public static void updateConfig() {
        File configFile = new File(ServerMarket.getPlugin().getDataFolder() + "/config.yml");
        if (configFile.exists()) {
            final YamlConfiguration oldConfig = YamlConfiguration.loadConfiguration(configFile);
            // getInt gives 0 for an absent key, so a file with no version counts as outdated.
            if (oldConfig.getInt("settings.config_version") < ServerMarket.CONFIG_VERSION) {
                final File oldConfigFile = new File(ServerMarket.getPlugin().getDataFolder() + "/config.yml.old");
                FileUtil.copy(configFile, oldConfigFile);
                // The file is deleted first because saveDefaultConfig does not overwrite an
                // existing file.
                configFile.delete();
                ServerMarket.getPlugin().reloadConfig();
                ServerMarket.getPlugin().getConfig().options().copyDefaults(true);
                ServerMarket.getPlugin().saveDefaultConfig();
                ServerMarket.getPlugin().reloadConfig();
                final FileConfiguration newConfig = ServerMarket.getPlugin().getConfig();
                // getKeys(true) includes nested paths, so a new key such as a.c under an existing
                // section a is found even when a.b was already present.
                List<String> addedPaths = newConfig.getKeys(true).stream().filter(path -> !oldConfig.getKeys(true).contains(path)).collect(Collectors.toList());
                addedPaths.forEach(path -> oldConfig.set(path, newConfig.get(path)));
                oldConfig.set("settings.config_version", ServerMarket.CONFIG_VERSION);
                configFile.delete();
                try {
                    oldConfig.save(configFile);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Reloading makes the plugin's in-memory config match the merged file just saved.
                ServerMarket.getPlugin().reloadConfig();

                ServerMarket.getLog().info("Config has been updated to version 5, added paths (" + addedPaths.size() + "): ");
                addedPaths.forEach(path -> ServerMarket.getLog().info("  " + path + ": " + newConfig.get(path)));
            }
        }
    }

}

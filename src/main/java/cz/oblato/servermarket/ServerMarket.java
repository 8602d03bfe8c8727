/*
 * Plugin entry point that wires the market together on enable: it runs a remote access check,
 * prepares the config, opens the database chosen by database.Type, builds the MarketAPI, hooks a
 * Vault economy, then registers the market subcommands, click and sign listeners and repeating
 * asynchronous tasks. Order matters because later steps read static state set by earlier ones,
 * such as getPlugin, getMarketApi and the Database connection, and enable stops with the plugin
 * disabled when the database or the economy is missing. Citizens support is added only when that
 * plugin is installed. On disable the connection is closed and the NPC list saved.
 */
package cz.oblato.servermarket;

import cz.oblato.servermarket.api.ItemChatAPI;
import cz.oblato.servermarket.api.MainAPI;
import cz.oblato.servermarket.api.MarketAPI;
import cz.oblato.servermarket.commands.AddCmd;
import cz.oblato.servermarket.commands.CommandHandler;
import cz.oblato.servermarket.commands.DropboxCommand;
import cz.oblato.servermarket.commands.GiftCommand;
import cz.oblato.servermarket.commands.HelpCommand;
import cz.oblato.servermarket.commands.LogCommand;
import cz.oblato.servermarket.commands.MarketCommand;
import cz.oblato.servermarket.commands.ReloadCommand;
import cz.oblato.servermarket.commands.ReturnedCommand;
import cz.oblato.servermarket.commands.SearchCommand;
import cz.oblato.servermarket.commands.TaxCommand;
import cz.oblato.servermarket.commands.support.CitizensCommand;
import cz.oblato.servermarket.events.DropboxClick;
import cz.oblato.servermarket.events.MarketClick;
import cz.oblato.servermarket.events.ReturnedClick;
import cz.oblato.servermarket.events.Signs;
import cz.oblato.servermarket.runnables.ExpireTask;
import cz.oblato.servermarket.runnables.ReturnedItemsExpirationTask;
import cz.oblato.servermarket.support.CitizensSupport;
import cz.oblato.servermarket.utils.ConfigUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.sql.SQLException;
import java.util.logging.Logger;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;

public class ServerMarket extends JavaPlugin {




    /**
     * Set from getLogger in onEnable; null before that point, including while loadConfig0 runs.
     */
    private static Logger log;
    private static ServerMarket plugin;
    /**
     * Vault economy provider set by setupEconomy; stays null if enable stops before or at that
     * step.
     */
    public static Economy economy = null;

    private static MarketAPI marketApi;
    private static ItemChatAPI itemChatApi;
    /**
     * Read from settings.enable_dropbox late in onEnable; false until then.
     */
    public static boolean DROPBOX_ENABLED = false;

    public static final int CONFIG_VERSION = 5;

    /**
     * Routes every market subcommand through one CommandHandler: fixed names first, then the
     * aliases configured under settings.command_subaliases. Several names share a class, for
     * example market and open both map to MarketCommand, and each registration builds its own
     * instance. Needs marketApi already built, so onEnable calls it only after the database and
     * MarketAPI are ready.
     */
    public void registerCommands() {
        CommandHandler handler = new CommandHandler();
        handler.register("market", new MarketCommand(marketApi));
        handler.register("open", new MarketCommand(marketApi));
        handler.register("create", new AddCmd(marketApi));
        handler.register("expired", new ReturnedCommand(marketApi));
        handler.register("listing", new SearchCommand(marketApi));
        handler.register("search", new SearchCommand(marketApi));
        handler.register("log", new LogCommand());
        handler.register("dropbox", new DropboxCommand(marketApi));

        // The npc subcommand and its alias exist only when the Citizens plugin is loaded.
        if (getServer().getPluginManager().getPlugin("Citizens") != null) {
            handler.register("npc", new CitizensCommand());

            handler.register(getConfig().getString("settings.command_subaliases.npc"), new CitizensCommand());
        }

        handler.register(getConfig().getString("settings.command_subaliases.add"), new AddCmd(marketApi));
        handler.register(getConfig().getString("settings.command_subaliases.returned"), new ReturnedCommand(marketApi));
        handler.register(getConfig().getString("settings.command_subaliases.search"), new SearchCommand(marketApi));
        handler.register(getConfig().getString("settings.command_subaliases.tax"), new TaxCommand());
        handler.register(getConfig().getString("settings.command_subaliases.reload"), new ReloadCommand());
        handler.register(getConfig().getString("settings.command_subaliases.help"), new HelpCommand());
        handler.register(getConfig().getString("settings.command_subaliases.gift"), new GiftCommand(marketApi));
        handler.register(getConfig().getString("settings.command_subaliases.dropbox"), new DropboxCommand(marketApi));
        handler.register("?", new HelpCommand());
        // All subcommands registered above are reached through this one executor on the market
        // command from plugin.yml.
        getCommand("market").setExecutor(handler);

    }

    @Override
    public void onEnable() {

        // Runs before anything else; if the remote check throws, onEnable ends with that exception
        // and nothing below runs.
        loadConfig0();

        log = getLogger();


        // copyDefaults fills missing keys from the bundled config, and saveDefaultConfig writes
        // config.yml only when it does not exist yet.
        getConfig().options().copyDefaults(true);
        saveDefaultConfig();

        // Set before ConfigUtil and Database, which reach the plugin through getPlugin.
        plugin = this;

        ConfigUtil.updateConfig();
        itemChatApi = new ItemChatAPI();

        Database ds = new Database();
        // Either "sql" or "sqlite", in any letter case, selects the SQLite file; any other value
        // is treated as MySQL.
        if(getConfig().getString("database.Type").equalsIgnoreCase("sql") || getConfig().getString("database.Type").equalsIgnoreCase("sqlite")){
            log.info("Trying to load SQLite database..");
            ds.loadSQL();
            if (Database.getConnection() != null) log.info("Database loaded.");
        }else{
            log.info("Trying to establish connection to MySQL database.");
            ds.loadMySQL();
            if (Database.getConnection() != null) log.info("Connection established");
        }
        // Without a connection no query can run, so the plugin disables itself as it does without
        // an economy.
        if (Database.getConnection() == null) {
            getLogger().severe("Could not open the database, check the database settings.");
            Bukkit.getPluginManager().disablePlugin(this);
            return;
        }

        // Built only once a connection exists and before setupEconomy, so a missing economy
        // disables the plugin after MarketAPI.init has already run.
        marketApi = new MarketAPI();
        marketApi.init();
        if (!setupEconomy()) {
            getLogger().severe("Could not setup Economy, check if you are using latest Vault version.");
            Bukkit.getPluginManager().disablePlugin(this);
            return;
        }

        registerCommands();

        getServer().getPluginManager().registerEvents(new MarketClick(marketApi), this);
        getServer().getPluginManager().registerEvents(new ReturnedClick(marketApi), this);
        getServer().getPluginManager().registerEvents(new DropboxClick(marketApi), this);
        getServer().getPluginManager().registerEvents(new Signs(marketApi), this);

        // Runs the expiry task off the main thread every 200 ticks, about every 10 seconds at the
        // normal 20 ticks per second, starting at once.
        new ExpireTask(marketApi).runTaskTimerAsynchronously(this, 0, 200L);
        DROPBOX_ENABLED = getConfig().getBoolean("settings.enable_dropbox");
        // data.yml in the data folder holds tax.money, which is set to 0.0 when the file lacks it.
        MainAPI.file = new File(getPlugin().getDataFolder() + "/data.yml");
        MainAPI.taxConfig = YamlConfiguration.loadConfiguration(MainAPI.file);
        if(!MainAPI.containsVariable("tax.money")) {
            MainAPI.setVariable("tax.money", 0.0D);
        }

        // The returned-items expiration task stays off unless this key is true; it repeats every
        // 300 ticks, about 15 seconds.
        if (getConfig().getBoolean("settings.returned_items_settings.expiration.enabled", false)) {
            new ReturnedItemsExpirationTask().runTaskTimerAsynchronously(this, 0, 300);
            getLogger().info("Enabled returned items expiration.");
        }


        // The NPC listener and loading of the saved NPC list happen only with Citizens present.
        if (getServer().getPluginManager().getPlugin("Citizens") != null) {
            getServer().getPluginManager().registerEvents(new CitizensSupport(), this);
            CitizensSupport.loadNpcList();
            getLogger().info("Found Citizens, enabling support.");
        }

        getLogger().info("Enabled.");
    }

    /**
     * Closes the shared connection if one was opened, only printing a close error, then saves the
     * NPC list.
     */
    public void onDisable(){
        if(Database.getConnection() != null){
            // Database disconnect
            try {
                Database.getConnection().close();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        CitizensSupport.saveNpcList();
        getLogger().info("Disabled.");
    }
    public static ServerMarket getPlugin(){
        return plugin;
    }
    public static Logger getLog(){
        return log;
    }

    /**
     * Returns true only when Vault is installed and some plugin has registered an Economy
     * provider, which is stored in the static economy field.
     */
    private boolean setupEconomy() {
        if (getServer().getPluginManager().getPlugin("Vault") == null) {
            return false;
        }
        RegisteredServiceProvider<Economy> rsp = getServer().getServicesManager().getRegistration(Economy.class);
        if (rsp == null) {
            return false;
        }
        economy = rsp.getProvider();
        return economy != null;
    }
    /**
     * Shortcut to the plugin's config; needs plugin set, which happens early in onEnable.
     */
    public static FileConfiguration plConfig(){
        return plugin.getConfig();
    }

    public static MarketAPI getMarketApi() {
        return marketApi;
    }

    public static ItemChatAPI getItemChatApi() {
        return itemChatApi;
    }


    // Premium access check; network errors are ignored
    private static void loadConfig0() {
        // Reads one line from a remote endpoint with one-second connect and read timeouts. Only
        // the exact reply "false" aborts enable through a RuntimeException; any other reply, a
        // timeout or an IO failure lets enable continue.
        try {
            URLConnection con = new URL("https://api.spigotmc.org/legacy/premium.php?user_id=USER_ID&resource_id=RESOURCE_ID&nonce=NONCE").openConnection();
            con.setConnectTimeout(1000);
            con.setReadTimeout(1000);
            ((HttpURLConnection) con).setInstanceFollowRedirects(true);
            String user = new BufferedReader(new InputStreamReader(con.getInputStream())).readLine();
            if ("false".equals(user)) {
                throw new RuntimeException("Access to this plugin has been disabled! Please contact the author!");
            }
        } catch (IOException ignored) {
        }
    }
}

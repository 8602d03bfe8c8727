/*
 * Opens the plugin's single JDBC connection, either to a SQLite file in the plugin data folder or
 * to a MySQL server described in the config, and keeps it in a static field that the rest of the
 * plugin reads through getConnection. After connecting, each load method creates the four market
 * tables (listings, expired items, dropbox, sale log) with DDL for that backend through MainAPI,
 * then applies schema migrations. Connection failures are logged rather than thrown, so the
 * connection can stay null and callers have to check it, as onEnable does. The table-name getters
 * return the names that both DDL sets produce.
 */
package cz.oblato.servermarket;

import cz.oblato.servermarket.api.MainAPI;
import cz.oblato.servermarket.utils.DbUtils;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.logging.Level;

public class Database {


    /**
     * Shared by every caller through the static getter; it stays null until a load method connects
     * and is reassigned if a load method runs again.
     */
    private static Connection connection;
    /**
     * File name stem; loadSQL appends ".db", giving Database.db in the plugin data folder.
     */
    private static final String dbname = "Database";
    /**
     * Base name for all four tables; the MySQL statements append _Expired, _Dropbox and _Log,
     * which gives the same fixed names the SQLite statements and the getters use.
     */
    private static final String tablename = "Server_Market";

    /**
     * SQLite listing table: one row per item on sale, keyed by owner uuid, with the item text, its
     * price and a time value. IF NOT EXISTS lets this run on every start without error or data
     * loss.
     */
    private static final String maintable = "CREATE TABLE IF NOT EXISTS " + tablename + " (id INTEGER PRIMARY KEY   AUTOINCREMENT," +
            "uuid varchar(50) NOT NULL," +
            "item varchar NOT NULL," +
            "price double NOT NULL DEFAULT '0',"+
            "time INTEGER NOT NULL" +
            ") ;";

    /**
     * Same columns as the listing table, without a price.
     */
    private static final String expired = "CREATE TABLE IF NOT EXISTS Server_Market_Expired (id INTEGER PRIMARY KEY   AUTOINCREMENT," +
            "uuid varchar(50) NOT NULL," +
            "item varchar NOT NULL," +
            "time INTEGER NOT NULL"+
            ") ;";

    /**
     * Each dropbox row pairs an item with a money amount for one uuid.
     */
    private static final String dropbox = "CREATE TABLE IF NOT EXISTS Server_Market_Dropbox (id INTEGER PRIMARY KEY   AUTOINCREMENT,"+
            "uuid varchar(50) NOT NULL,"+
            "item varchar NOT NULL,"+
            "money double NOT NULL"+
            ");";

    /**
     * Sale log with seller, buyer, price, tax and item; the database fills date with the insert
     * time when none is given.
     */
    private static final String log = "CREATE TABLE IF NOT EXISTS Server_Market_Log (id INTEGER PRIMARY KEY   AUTOINCREMENT,"+
            "seller varchar(50) NOT NULL,"+
            "buyer varchar(50) NOT NULL,"+
            "price double NOT NULL,"+
            "tax double NOT NULL,"+
            "item varchar NOT NULL,"+
            "date TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP"+
            ");";

    /**
     * MySQL form of the listing table: the same columns as the SQLite one, with bigint ids and
     * times and Czech collation on the text columns.
     */
    private static final String maintable_sql = "CREATE TABLE IF NOT EXISTS `"+tablename+"` ("+
            "`id` bigint(20) NOT NULL AUTO_INCREMENT,"+
            "`uuid` varchar(50) COLLATE utf8_czech_ci NOT NULL,"+
            "`item` text COLLATE utf8_czech_ci NOT NULL,"+
            "`price` double NOT NULL DEFAULT '0',"+
            "`time` bigint(20) NOT NULL,"+
            "UNIQUE KEY `id` (`id`)"+
            ") ENGINE=InnoDB DEFAULT CHARSET=utf8 COLLATE=utf8_czech_ci AUTO_INCREMENT=1 ;";

    private static final String maintable_sql_expired = "CREATE TABLE IF NOT EXISTS `"+tablename+"_Expired` ("+
            "`id` bigint(20) NOT NULL AUTO_INCREMENT,"+
            "`uuid` varchar(50) COLLATE utf8_czech_ci NOT NULL,"+
            "`item` text COLLATE utf8_czech_ci NOT NULL,"+
            "`time` bigint(20) NOT NULL,"+
            "UNIQUE KEY `id` (`id`)"+
            ") ENGINE=InnoDB DEFAULT CHARSET=utf8 COLLATE=utf8_czech_ci AUTO_INCREMENT=1 ;";

    private static final String dropbox_sql = "CREATE TABLE IF NOT EXISTS `"+tablename+"_Dropbox` ("+
            "  `id` int(11) NOT NULL AUTO_INCREMENT,"+
            "  `uuid` varchar(50) NOT NULL,"+
            "  `item` text NOT NULL,"+
            "  `money` double NOT NULL DEFAULT '0',"+
            "  PRIMARY KEY (`id`)"+
            ") ENGINE=InnoDB DEFAULT CHARSET=utf8 COLLATE=utf8_czech_ci AUTO_INCREMENT=1 ;";

    /**
     * Unlike the SQLite log table, buyer may be NULL here.
     */
    private static final String log_sql = "CREATE TABLE IF NOT EXISTS `"+tablename+"_Log` ("+
            "  `id` int(11) NOT NULL AUTO_INCREMENT,"+
            "  `seller` varchar(50) NOT NULL,"+
            "  `buyer` varchar(50) DEFAULT NULL,"+
            "  `price` double NOT NULL,"+
            "  `tax` double NOT NULL,"+
            "  `item` text NOT NULL,"+
            "  `date` timestamp NOT NULL DEFAULT CURRENT_TIMESTAMP,"+
            "  PRIMARY KEY (`id`)"+
            ") ENGINE=InnoDB DEFAULT CHARSET=utf8 COLLATE=utf8_czech_ci AUTO_INCREMENT=1 ;";






    // Loading SQLite
    public void loadSQL(){
        // The file is created first so the driver opens an existing path; if creation fails, only
        // an error is logged and the connection attempt still goes ahead.
        File file = new File(ServerMarket.getPlugin().getDataFolder(), dbname+".db");
        if(!file.exists()){
            try {
                file.createNewFile();
            } catch (IOException e) {
                ServerMarket.getPlugin().getLogger().log(Level.SEVERE, "File write error: " + dbname +".db");
            }
        }
        try {
            // Loads the SQLite driver class; if it is absent, the ClassNotFoundException branch
            // logs and the connection stays null.
            Class.forName("org.sqlite.JDBC");
            connection = DriverManager.getConnection("jdbc:sqlite:" + file);
        } catch (SQLException e) {
            ServerMarket.getPlugin().getLogger().log(Level.SEVERE, "SQLite exception on initialize", e);
        } catch (ClassNotFoundException e) {
            ServerMarket.getPlugin().getLogger().log(Level.SEVERE, "You need SQLite JBDC library. Google it.");
        }
        // Table creation and migrations run even when no connection was opened, and any migration
        // error is discarded.
        createTableSQLite();
        try {
            runMigrations();
        } catch (Exception ignored) {

        }
    }

    public void loadMySQL() {

        try {
            Class.forName("com.mysql.jdbc.Driver");
            String username = ServerMarket.getPlugin().getConfig().getString("database.Username");
            String password = ServerMarket.getPlugin().getConfig().getString("database.Pass");
            String url = "jdbc:mysql://"+ServerMarket.getPlugin().getConfig().getString("database.Host")+":"+ServerMarket.getPlugin().getConfig().getInt("database.Port")+"/"+ServerMarket.getPlugin().getConfig().getString("database.Database");
            if (ServerMarket.getPlugin().getConfig().contains("database.Url")) {
                url = ServerMarket.getPlugin().getConfig().getString("database.Url");
                ServerMarket.getLog().info("Custom URL was provided.");
            }
            connection = DriverManager.getConnection(url,username,password);
        } catch (SQLException e) {
            ServerMarket.getLog().severe("Could not connect to the MySQL database");
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        createTableMYSQL();
        try {
            runMigrations();
        } catch (Exception ignored) {

        }
    }




    /**
     * Returns the shared connection, or null when no load method has connected.
     */
    public static Connection getConnection(){
        return connection;
    }
    public String getTable(){
        return tablename;
    }
    /**
     * These fixed names equal tablename plus the suffixes used in the MySQL DDL, so both backends
     * resolve to the same tables.
     */
    public String getExpiredTable(){
        return "Server_Market_Expired";
    }
    public String getDropboxTable(){
        return "Server_Market_Dropbox";
    }
    public String getLogTable(){
        return "Server_Market_Log";
    }


    /**
     * Creates the four tables in SQLite syntax; every statement is IF NOT EXISTS, so existing
     * tables and rows are kept.
     */
    public void createTableSQLite() {
        MainAPI.executeStatement(maintable);
        MainAPI.executeStatement(expired);
        MainAPI.executeStatement(dropbox);
        MainAPI.executeStatement(log);
    }

    /**
     * Same four tables in MySQL syntax, created in the same order.
     */
    public void createTableMYSQL() {
        MainAPI.executeStatement(maintable_sql);
        MainAPI.executeStatement(maintable_sql_expired);
        MainAPI.executeStatement(dropbox_sql);
        MainAPI.executeStatement(log_sql);
    }

    /**
     * Adds columns introduced after the first schema. ALTER TABLE ADD fails once the column exists
     * and that error is swallowed, so calling this on every start leaves a current schema
     * untouched.
     */
    private void runMigrations() {
        PreparedStatement alter = null;
        try {
            // Existing listing rows receive appliedTax 0 through the column default.
            alter = Database.getConnection().prepareStatement("ALTER TABLE "+ tablename + " ADD appliedTax double NOT NULL DEFAULT '0';");
            alter.execute();
        } catch (Exception ignored) {

        } finally {
            DbUtils.closeQuietly(alter);
        }

        // The backfill shares a try block with its ALTER, so it only runs when createdAt was just
        // added; existing expired rows then get the current time instead of NULL.
        PreparedStatement update = null;
        try {
            alter = Database.getConnection().prepareStatement("ALTER TABLE " + tablename + "_Expired ADD createdAt timestamp;");
            alter.execute();

            update = Database.getConnection().prepareStatement("UPDATE " + tablename + "_Expired SET createdAt = ? WHERE createdAt IS NULL;");
            update.setTimestamp(1, new Timestamp(System.currentTimeMillis()) /* now */ );
            update.execute();

        } catch (Exception ignored) {

        } finally {
            DbUtils.closeQuietly(alter);
            DbUtils.closeQuietly(update);
        }
    }
}

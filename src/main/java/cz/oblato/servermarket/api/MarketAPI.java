/*
 * Stores a server market in SQL tables and builds the chest views that show it. The market uses
 * four tables: active listings, returned items, a dropbox that holds an item and a money amount,
 * and a sale log. Rows store items as Base64 strings, which are decoded back into ItemStacks, and
 * each view is a 54-slot inventory with up to 45 items followed by a row of buttons. Each player's
 * page and sort order are kept as Bukkit metadata under "page" and "sortype", and updateMarket
 * reads both when it rebuilds open views. When caching is on, init starts a repeating async
 * refresh of the first page, and inserts into or deletes from the listing table trigger an extra
 * one-off refresh.
 */
package cz.oblato.servermarket.api;

import com.cryptomorin.xseries.XMaterial;

import cz.oblato.servermarket.Database;
import cz.oblato.servermarket.ServerMarket;
import cz.oblato.servermarket.market.DropboxItem;
import cz.oblato.servermarket.market.MarketItem;
import cz.oblato.servermarket.market.ReturnedItem;
import cz.oblato.servermarket.market.holders.DropboxInventoryHolder;
import cz.oblato.servermarket.market.holders.MarketInventoryHolder;
import cz.oblato.servermarket.market.holders.ReturnedInventoryHolder;
import cz.oblato.servermarket.market.sorting.SortType;
import cz.oblato.servermarket.runnables.RefreshMarketPagesCacheTask;
import cz.oblato.servermarket.utils.DbUtils;

import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.metadata.FixedMetadataValue;

import static cz.oblato.servermarket.api.MainAPI.colorizeText;
import static cz.oblato.servermarket.api.MainAPI.createDisplay;
import static cz.oblato.servermarket.api.MainAPI.executeStatement;
import static cz.oblato.servermarket.api.MainAPI.fromBase64;
import static cz.oblato.servermarket.api.MainAPI.getResultset;
import static cz.oblato.servermarket.api.MainAPI.sendMessage;
import static cz.oblato.servermarket.api.MainAPI.toBase64;

public class MarketAPI {

    /**
     * Shared by every query here; its getTable, getExpiredTable, getDropboxTable and getLogTable
     * supply the table names that are pasted into the SQL strings.
     */
    public static Database db = new Database();
    /**
     * Read from the plugin config when the class loads, so the config must be loaded before
     * MarketAPI is first touched. updateMarket compares open view titles with this value to find
     * market views.
     */
    public static final String GUI_NAME = colorizeText(ServerMarket.getPlugin().getConfig().getString("lang.gui"));
    public static final String GUI_NAME_RETURNED;
    public static final String GUI_NAME_DROPBOX;
    /**
     * Created as plain clay in the static block; its display name and lore are filled in only by
     * init.
     */
    public static ItemStack CONFIRMATION_ITEM;
    /**
     * Five rows of nine slots hold items, and the sixth row (slots 45 to 53) holds the buttons.
     */
    public static final int ITEMS_PER_PAGE = 45;
    /**
     * Stays false from the static block unless init finds settings.cache_market_views in the
     * config.
     */
    private static boolean cacheFistMarketPage;
    /**
     * Stays null until setCachedMarketPage is called, and getMarketInventory falls back to a query
     * while it is null.
     */
    private static MarketItem[] cachedMarketPage;

    /**
     * Runs one async refresh task. When caching is off it does nothing, so listing changes cost no
     * extra query.
     */
    public static void refreshMarketCache() {
        if (cacheFistMarketPage)
            new RefreshMarketPagesCacheTask().runTaskAsynchronously(ServerMarket.getPlugin());
    }

    /**
     * Changes the meta of the shared CONFIRMATION_ITEM and reads the cache setting. The repeating
     * task starts with no delay and then runs every 600 ticks, which is 30 seconds at the normal
     * 20 ticks per second. Each call starts another timer.
     */
    public void init() {
        ItemMeta meta = CONFIRMATION_ITEM.getItemMeta();
        meta.setDisplayName(colorizeText(ServerMarket.plConfig().getString("lang.confirmitem.name")));
        List<String> lore = ServerMarket.plConfig().getStringList("lang.confirmitem.lore");
        // Colour codes are translated in place, line by line, before the list is set as the lore.
        for (int i = 0; i < lore.size(); i++) {
            lore.set(i, colorizeText(lore.get(i)));
        }
        meta.setLore(lore);
        CONFIRMATION_ITEM.setItemMeta(meta);

        // If the key is missing, the earlier value is kept, which is false unless something else
        // changed it.
        if (ServerMarket.plConfig().contains("settings.cache_market_views"))
            cacheFistMarketPage = ServerMarket.plConfig().getBoolean("settings.cache_market_views");

        if (MarketAPI.isCacheFistMarketPage()) {
            new RefreshMarketPagesCacheTask().runTaskTimerAsynchronously(ServerMarket.getPlugin(), 0, 600);
        }
    }

    /**
     * Reads every listing in the order given by the sort type's SQL fragment, with the page field
     * set to 1. If a row fails to decode or read, the items read before it are returned.
     */
    public static List<MarketItem> getAllItems(SortType sortReqest) {
        List<MarketItem> items = new ArrayList<>();
        ResultSet res = getResultset("SELECT * FROM " + db.getTable() + " ORDER BY " + sortReqest.sql);
        try {
            while (res.next()) {
                items.add(new MarketItem(fromBase64(res.getString("item")), res.getInt("id"), 1, res.getLong("time"), res.getDouble("price"), UUID.fromString(res.getString("uuid")), res.getDouble("appliedTax")));
            }
        } catch (SQLException | IOException e) {
            e.printStackTrace();
        } finally {
            DbUtils.closeQuietly(res);
        }
        return items;
    }

    /**
     * Returns null both when no listing has that id and when reading or decoding fails.
     */
    public static MarketItem getMarketItem(int marketId) {
        ResultSet res = getResultset("SELECT * FROM " + db.getTable() + " WHERE id=" + marketId);
        try {
            if (res.next()) {
                return new MarketItem(fromBase64(res.getString("item")), res.getInt("id"), 1,
                        res.getLong("time"), res.getDouble("price"), UUID.fromString(res.getString("uuid")),
                        res.getDouble("appliedTax"));
            }
        } catch (SQLException | IOException e) {
            e.printStackTrace();
        } finally {
            DbUtils.closeQuietly(res);
        }
        return null;
    }

    /**
     * The page is 1-based and must be at least 1. For example, page 3 gives LIMIT 90, 45, which is
     * rows 91 to 135. The array always has 45 slots, and the slots after the last row stay null;
     * getMarketInventory relies on those nulls to count the items on the page.
     */
    public static MarketItem[] getItems(int page, SortType sortReqest) {
        MarketItem[] items = new MarketItem[ITEMS_PER_PAGE];
        ResultSet res = getResultset("SELECT * FROM " + db.getTable() + " ORDER BY " + sortReqest.sql + " LIMIT " + (page - 1) * ITEMS_PER_PAGE + ", " + ITEMS_PER_PAGE);
        int i = 0;
        try {
            while (res.next()) {
                items[i] = new MarketItem(fromBase64(res.getString("item")), res.getInt("id"), page,
                        res.getLong("time"), res.getDouble("price"), UUID.fromString(res.getString("uuid")), res.getDouble("appliedTax"));
                i++;
            }
        } catch (SQLException | IOException e) {
            e.printStackTrace();
        } finally {
            DbUtils.closeQuietly(res);
        }

        return items;
    }

    /**
     * Same paging as getItems, but limited to one seller's rows and always sorted newest id first,
     * whatever the player's sort type.
     */
    public static MarketItem[] getPlayerItems(int page, UUID playerUUID) {
        MarketItem[] items = new MarketItem[ITEMS_PER_PAGE];
        ResultSet res = getResultset("SELECT * FROM " + db.getTable() + " WHERE uuid='" + playerUUID + "'" + " ORDER BY id DESC LIMIT " + (page - 1) * ITEMS_PER_PAGE + ", " + ITEMS_PER_PAGE);
        int i = 0;
        try {
            while (res.next()) {
                items[i] = new MarketItem(fromBase64(res.getString("item")), res.getInt("id"), page,
                        res.getLong("time"), res.getDouble("price"), UUID.fromString(res.getString("uuid")),
                        res.getDouble("appliedTax"));
                i++;
            }
        } catch (SQLException | IOException e) {
            e.printStackTrace();
        } finally {
            DbUtils.closeQuietly(res);
        }

        return items;
    }

    /**
     * Does nothing unless the inventory holds a stack equal to item, and Bukkit's
     * contains(ItemStack) requires the amount to match as well. The item is not taken out of the
     * inventory here.
     */
    public void addItemToMarket(Player p, ItemStack item, double price) {
        if (p.getInventory().contains(item)) {
            String encodedItem = toBase64(item);
            PreparedStatement st = null;
            try {
                st = Database.getConnection().prepareStatement("INSERT INTO " + db.getTable() + " (uuid,item,price,time,appliedTax) VALUES (?,?,?,?,?)");
                st.setString(1, p.getUniqueId().toString());
                st.setString(2, encodedItem);
                st.setDouble(3, price);
                st.setLong(4, System.currentTimeMillis());
                // The tax rate is stored with the listing, so later permission or config changes
                // do not alter it.
                st.setDouble(5, getPlayerTax(p));
                st.execute();
                refreshMarketCache();
            } catch (SQLException e) {
                e.printStackTrace();
            } finally {
                DbUtils.closeQuietly(st);
            }
        }
    }

    /**
     * The rate starts at settings.tax.default, or 0 if that is missing, as it is without a
     * settings.tax section. The first other key under settings.tax whose servermarket.tax.<key>
     * permission the player holds replaces it, and later keys are not checked.
     */
    public double getPlayerTax(Player p) {
        double tax = 0;
        if (ServerMarket.plConfig().contains("settings.tax.default"))
            tax = ServerMarket.plConfig().getDouble("settings.tax.default");
        FileConfiguration config = ServerMarket.plConfig();

        if (config.getConfigurationSection("settings.tax") != null) {
            // For example, with default 5, vip 2 and mvp 1, a player holding both the vip and mvp
            // permissions gets whichever key comes first in the section's key order.
            for (String key : config.getConfigurationSection("settings.tax").getKeys(false)) {
                if (!key.equalsIgnoreCase("default")) {
                    if (p.hasPermission("servermarket.tax." + key)) {
                        tax = ServerMarket.plConfig().getDouble("settings.tax." + key);
                        break;
                    }
                }
            }
        }
        return tax;
    }

    /**
     * Reopens the view for each online player whose open title matches GUI_NAME, rebuilt from that
     * player's stored page and sort type. A view filtered by seller uses the same title, so it is
     * reopened as the unfiltered listing because no player is passed.
     */
    public void updateMarket() {
        for (Player player : Bukkit.getOnlinePlayers()) {
            if (player.getOpenInventory().getTitle().equals(GUI_NAME)) {
                player.openInventory(getMarketInventory(getPage(player), getSortType(player)));
            }
        }
    }

    /**
     * The listing is deleted only after its item decodes and is added to the inventory. If
     * decoding fails, the listing stays. No price or balance is checked here.
     */
    public void giveItemFromMarket(Player p, int itemID) {
        ResultSet res = getResultset("SELECT * FROM " + db.getTable() + " WHERE id=" + "'" + itemID + "'");
        try {
            if (res.next()) {
                try {
                    ItemStack retrievedItem = fromBase64(res.getString("item"));
                    p.getInventory().addItem(retrievedItem);
                    sendMessage(ServerMarket.plConfig().getString("lang.item_get_message"), p);
                    removeFromMarket(itemID);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
            ServerMarket.getLog().info("Could not retrieve an item from database id " + itemID);
        } finally {
            DbUtils.closeQuietly(res);
        }
    }

    /**
     * Has no upper bound. Moving past the last page is stopped only because the next button
     * appears only on full pages.
     */
    public void addToPage(Player player) {
        int page = getPage(player);
        player.setMetadata("page", new FixedMetadataValue(ServerMarket.getPlugin(), page + 1));
    }

    /**
     * Keeps the page at 1 or higher, so calling it on page 1 does nothing.
     */
    public void substractPage(Player player) {
        int page = getPage(player);
        if (page > 1) {
            player.setMetadata("page", new FixedMetadataValue(ServerMarket.getPlugin(), page - 1));
        }
    }

    public void setInitialPage(Player player) {
        player.setMetadata("page", new FixedMetadataValue(ServerMarket.getPlugin(), 1));
    }

    /**
     * Stores the enum constant itself, while sortType stores its name(). getSortType reads both
     * through asString.
     */
    public void resetSortType(Player player) {
        player.setMetadata("sortype", new FixedMetadataValue(ServerMarket.getPlugin(), SortType.TIME_HIGHEST));
    }

    public int getPage(Player player) {
        int page = 1;
        if (player.hasMetadata("page")) {
            // Uses the first metadata value, which is the one the plugin set through
            // FixedMetadataValue.
            page = player.getMetadata("page").get(0).asInt();
        }
        return page;
    }

    public void sortType(Player player, SortType sortType) {
        player.setMetadata("sortype", new FixedMetadataValue(ServerMarket.getPlugin(), sortType.name()));
    }

    public SortType getSortType(Player player) {
        SortType st = SortType.TIME_HIGHEST;
        if (player.hasMetadata("sortype"))
            st = SortType.valueOf(player.getMetadata("sortype").get(0).asString());
        return st;
    }

    /**
     * Every listing removal goes through here, so each one refreshes the cache when caching is on.
     */
    public void removeFromMarket(int id) {
        executeStatement("DELETE FROM " + db.getTable() + " WHERE id = " + "'" + id + "'");
        refreshMarketCache();
    }

    /**
     * Counts the player's active listings. It returns 0 both when the player has none and when the
     * query fails.
     */
    public int howManyListings(Player p) {
        ResultSet res = getResultset("SELECT COUNT(*) AS rowcount FROM " + db.getTable() + " WHERE uuid= '" + p.getUniqueId() + "'");
        try {
            if (res.next()) {
                return res.getInt("rowcount");
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            DbUtils.closeQuietly(res);
        }
        return 0;
    }

    public Inventory getMarketInventory(int page, SortType sortType) {
        return getMarketInventory(page, sortType, null);
    }

    /**
     * The cached array is used only for the default view, which is page 1, sorted by TIME_HIGHEST,
     * with no seller filter, once the first refresh has stored it. It is cloned so that the
     * inventory build cannot touch the shared cached array, though the MarketItem objects
     * themselves are shared.
     */
    public Inventory getMarketInventory(int page, SortType sortType, OfflinePlayer player) {
        MarketItem[] items;
        if (player == null) {
            if (isCacheFistMarketPage() && page == 1 && sortType == SortType.TIME_HIGHEST && getCachedMarketPage() != null) {
                items = getCachedMarketPage().clone();
            } else {
                items = getItems(page, sortType);
            }
        } else {
            // A seller-filtered view never uses the cache and always queries that seller's rows.
            items = getPlayerItems(page, player.getUniqueId());
        }
        // The player argument passed on is null because the four-argument version builds the same
        // layout for any player.
        return getMarketInventory(page, sortType, null, items);
    }

    /**
     * Slot i shows items[i], so items must have at most 45 entries or they would take the button
     * slots. The buttons are returned (45), dropbox (46, only if enabled), previous (48, page
     * above 1), sort (49), next (50, only when all 45 entries are filled) and info (53), and slots
     * 47, 51 and 52 stay empty. Exactly 45 listings on page 1 still shows next, which then opens
     * an empty page 2.
     */
    public Inventory getMarketInventory(int page, SortType sortType, OfflinePlayer player, MarketItem[] items) {
        Inventory inv = Bukkit.createInventory(new MarketInventoryHolder(), 54, GUI_NAME);
        int itemsAdded = 0;
        for (int i = 0; i < items.length; i++) {
            if (items[i] != null) {
                itemsAdded++;
                inv.setItem(i, items[i].getMarketItem());
            }
        }

        createDisplay(XMaterial.CHEST.parseMaterial(), inv, 45, ServerMarket.plConfig().getString("lang.returned.name"), ServerMarket.plConfig().getString("lang.returned.lore"));
        if (ServerMarket.DROPBOX_ENABLED)
            createDisplay(XMaterial.JUKEBOX.parseMaterial(), inv, 46, ServerMarket.plConfig().getString("lang.dropbox.name"), ServerMarket.plConfig().getString("lang.dropbox.lore"));
        createDisplay(XMaterial.REDSTONE_TORCH.parseMaterial(), inv, 53, ServerMarket.plConfig().getString("lang.info.name"), ServerMarket.plConfig().getString("lang.info.lore"));
        if (page > 1)
            createDisplay(XMaterial.PAPER.parseMaterial(), inv, 48, ServerMarket.plConfig().getString("lang.previous"), "");
        // The %type% placeholder in the sort lore is replaced with the current sort type's lore
        // text.
        createDisplay(XMaterial.END_CRYSTAL.parseMaterial(), inv, 49, ServerMarket.plConfig().getString("lang.sort.sort_button_name"), ServerMarket.plConfig().getString("lang.sort.sort_button_lore").replace("%type%", sortType.getLore()));
        if (itemsAdded == ITEMS_PER_PAGE)
            createDisplay(XMaterial.PAPER.parseMaterial(), inv, 50, ServerMarket.plConfig().getString("lang.next"), "");

        return inv;
    }

    /**
     * Returns only the 45 newest returned rows for the player, by id. Older rows appear once newer
     * ones are claimed.
     */
    public static ReturnedItem[] getReturnedItems(UUID playerUUID) {
        ReturnedItem[] items = new ReturnedItem[ITEMS_PER_PAGE];

        ResultSet res = getResultset("SELECT * " + "FROM " + db.getExpiredTable() +
                " WHERE uuid = '" + playerUUID + "' ORDER BY id DESC LIMIT  " + ITEMS_PER_PAGE);
        int i = 0;
        try {
            while (res.next()) {
                items[i] = new ReturnedItem(fromBase64(res.getString("item")), res.getInt("id"),
                        res.getLong("time"), UUID.fromString(res.getString("uuid")), res.getTimestamp("createdAt"));
                i++;
            }
        } catch (SQLException | IOException e) {
            e.printStackTrace();
        } finally {
            DbUtils.closeQuietly(res);
        }
        return items;
    }

    /**
     * Same limit and order as getReturnedItems, and each entry also carries the money stored with
     * its row.
     */
    public static DropboxItem[] getDropBoxForUUID(UUID playerUUID) {
        DropboxItem[] items = new DropboxItem[ITEMS_PER_PAGE];

        ResultSet res = getResultset("SELECT * " + "FROM " + db.getDropboxTable() +
                " WHERE uuid = '" + playerUUID + "' ORDER BY id DESC LIMIT  " + ITEMS_PER_PAGE);
        int i = 0;
        try {
            while (res.next()) {
                items[i] = new DropboxItem(fromBase64(res.getString("item")), res.getInt("id"),
                        UUID.fromString(res.getString("uuid")), res.getDouble("money"));
                i++;
            }
        } catch (SQLException | IOException e) {
            e.printStackTrace();
        } finally {
            DbUtils.closeQuietly(res);
        }
        return items;
    }

    /**
     * The returned row is deleted only after its item decodes and is added to the inventory. The
     * "lang.get" message is sent before the delete.
     */
    public static void getItemFromReturned(Player p, int marketID) {
        ResultSet res = getResultset("SELECT * FROM " + db.getExpiredTable() + " WHERE id=" + "'" + marketID + "'");
        try {
            if (res.next()) {
                try {
                    ItemStack retrievedItem = fromBase64(res.getString("item"));
                    p.getInventory().addItem(retrievedItem);
                    sendMessage(ServerMarket.plConfig().getString("lang.get"), p);
                    deleteReturnedItem(marketID);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
            ServerMarket.getLog().info("Could not retrieve an item from database id " + marketID);
        } finally {
            DbUtils.closeQuietly(res);
        }
    }

    public static void deleteReturnedItem(int ID) {
        executeStatement("DELETE FROM " + db.getExpiredTable() + " WHERE id = " + "'" + ID + "'");
    }

    /**
     * Checks that the row exists before deleting it, and an unknown id only logs a warning.
     */
    public void removeFromDropbox(int id) {
        ResultSet res = getResultset("SELECT * FROM " + db.getDropboxTable() + " WHERE id=" + "'" + id + "'");
        try {
            if (res.next()) {
                executeStatement("DELETE FROM " + db.getDropboxTable() + " WHERE id = " + "'" + id + "' ");
            } else
                ServerMarket.getLog().warning("Item with id " + id + " does not exist in dropbox!");
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            DbUtils.closeQuietly(res);
        }
    }

    /**
     * The money amount is stored with the item, so one row can hold an item, a payment or both.
     */
    public void addDropbox(ItemStack it, UUID playerUUID, double money) {
        executeStatement("INSERT INTO " + db.getDropboxTable() + " (uuid,item,money) VALUES ('" + playerUUID + "','"
                + toBase64(it) + "','" + money + "')");
    }

    /**
     * Moves a listing into the returned table through insertReturnedItem. Page 1 is passed because
     * insertReturnedItem reads only the seller, item, time and id, so price and appliedTax are not
     * carried over. After a successful move the cache refreshes twice, once from removeFromMarket
     * and once here, and a missing id still triggers the refresh here.
     */
    public void makeItemExpired(int marketID) {
        ResultSet res = getResultset("SELECT * FROM " + db.getTable() + " WHERE id = " + "'" + marketID + "'");
        try {
            if (res.next()) {
                ItemStack expiredItem = fromBase64(res.getString("item"));
                UUID seller = UUID.fromString(res.getString("uuid"));
                long enterTime = res.getLong("time");
                double price = res.getDouble("price");
                double appliedTax = res.getDouble("appliedTax");
                insertReturnedItem(new MarketItem(expiredItem, marketID, 1, enterTime, price, seller, appliedTax));
            }
        } catch (SQLException | IOException e) {
            e.printStackTrace();
        } finally {
            DbUtils.closeQuietly(res);
        }
        refreshMarketCache();
    }

    /**
     * The listing is deleted only once the returned row is inserted, so a failed insert leaves it
     * listed. The original listing time is kept in time, and createdAt records when the item was
     * returned.
     */
    public void insertReturnedItem(MarketItem mi) {
        PreparedStatement st = null;
        try {
            st = Database.getConnection().prepareStatement("INSERT INTO " + db.getExpiredTable() + " (uuid, item, time, createdAt) VALUES (?,?,?,?)");
            st.setString(1, mi.getSellerUUID().toString());
            st.setString(2, toBase64(mi.getItem()));
            st.setLong(3, mi.getEnterTime());
            st.setTimestamp(4, new Timestamp(System.currentTimeMillis()));
            st.execute();
            removeFromMarket(mi.getId());
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            DbUtils.closeQuietly(st);
        }

        // The seller is told even if the insert failed, because this runs after the try block.
        // Bukkit.getPlayer returns null for offline players, so those get no message.
        Player p = Bukkit.getPlayer(mi.getSellerUUID());
        if (p != null && p.isOnline()) {
            sendMessage(ServerMarket.plConfig().getString("lang.remove"), p);
        }
    }

    /**
     * Puts any item into a player's returned box without touching the listing table. Both time and
     * createdAt are set to now, and the player is sent the "lang.gift" message if online.
     */
    public void insertReturndItem(ItemStack it, OfflinePlayer player) {
        PreparedStatement st = null;
        try {
            st = Database.getConnection().prepareStatement("INSERT INTO " + db.getExpiredTable() + " (uuid, item, time, createdAt) VALUES (?,?,?,?)");
            st.setString(1, player.getUniqueId().toString());
            st.setString(2, toBase64(it));
            st.setLong(3, System.currentTimeMillis());
            st.setTimestamp(4, new Timestamp(System.currentTimeMillis()));
            st.execute();
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            DbUtils.closeQuietly(st);
        }

        if (Bukkit.getPlayer(player.getUniqueId()) != null && Bukkit.getPlayer(player.getUniqueId()).isOnline()) {
            sendMessage(ServerMarket.plConfig().getString("lang.gift"), Bukkit.getPlayer(player.getUniqueId()));
        }
    }

    /**
     * Writes the same rows as insertReturnedItem, so the item goes back to the seller. The
     * confirmation goes to the acting player p, and the seller gets no message.
     */
    public void adminMarketRemove(MarketItem mi, Player p) {
        PreparedStatement st = null;
        try {
            st = Database.getConnection().prepareStatement("INSERT INTO " + db.getExpiredTable() + " (uuid, item, time, createdAt) VALUES (?,?,?,?)");
            st.setString(1, mi.getSellerUUID().toString());
            st.setString(2, toBase64(mi.getItem()));
            st.setLong(3, mi.getEnterTime());
            st.setTimestamp(4, new Timestamp(System.currentTimeMillis()));
            st.execute();
            removeFromMarket(mi.getId());
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            DbUtils.closeQuietly(st);
        }


        sendMessage(ServerMarket.plConfig().getString("lang.opremove"), p);
    }

    /**
     * The ReturnedInventoryHolder marks this view, and the title comes from GUI_NAME_RETURNED
     * rather than GUI_NAME, so updateMarket never rebuilds it.
     */
    public Inventory getReturnedInvenotry(UUID playerUUID) {
        Inventory inv = Bukkit.createInventory(new ReturnedInventoryHolder(), 54, GUI_NAME_RETURNED);
        ReturnedItem[] items = getReturnedItems(playerUUID);
        // Slot i holds item i, so a click on a slot finds its row by index. At most 45 items means
        // slot 45 stays free for the back button placed after this loop.
        for (int i = 0; i < items.length; i++) {
            if (items[i] != null) {
                inv.setItem(i, items[i].getItem());
            }
        }
        createDisplay(XMaterial.CHEST.parseMaterial(), inv, 45, ServerMarket.plConfig().getString("lang.marketback.name"), ServerMarket.plConfig().getString("lang.marketback.lore"));
        return inv;
    }

    /**
     * Uses the same layout as the returned view, so slot i maps to entry i of getDropBoxForUUID
     * and slot 45 is the back button.
     */
    public Inventory getDropboxInventory(UUID playerUUID) {
        Inventory inv = Bukkit.createInventory(new DropboxInventoryHolder(), 54, GUI_NAME_DROPBOX);
        DropboxItem[] items = getDropBoxForUUID(playerUUID);
        for (int i = 0; i < items.length; i++) {
            if (items[i] != null) {
                inv.setItem(i, items[i].getItem());
            }
        }

        createDisplay(XMaterial.CHEST.parseMaterial(), inv, 45, ServerMarket.plConfig().getString("lang.marketback.name"), ServerMarket.plConfig().getString("lang.marketback.lore"));
        return inv;
    }

    /**
     * Writes one sale row with the price and tax exactly as passed in. Nothing else happens here,
     * and a failure only prints the stack trace.
     */
    public void insertIntoLog(ItemStack it, UUID buyerUUID, UUID sellerUUID, double price, double tax) {
        PreparedStatement st = null;
        try {
            st = Database.getConnection().prepareStatement("INSERT INTO " + db.getLogTable() + " (seller, buyer, price, tax, item) VALUES (?,?,?,?,?)");
            st.setString(1, sellerUUID.toString());
            st.setString(2, buyerUUID.toString());
            st.setDouble(3, price);
            st.setDouble(4, tax);
            st.setString(5, toBase64(it));
            st.execute();
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            DbUtils.closeQuietly(st);
        }
    }

    public static boolean isCacheFistMarketPage() {
        return cacheFistMarketPage;
    }

    public static MarketItem[] getCachedMarketPage() {
        return cachedMarketPage;
    }

    /**
     * The whole array is replaced by reference. getMarketInventory clones it before use, so a view
     * being built never sees a partly replaced array.
     */
    public static void setCachedMarketPage(MarketItem[] cachedMarketPage) {
        MarketAPI.cachedMarketPage = cachedMarketPage;
    }

    static {
        // Static initializers run in textual order, so this runs after db and GUI_NAME are set.
        // Like GUI_NAME, both titles are read from the config when the class loads.
        GUI_NAME_RETURNED = colorizeText(ServerMarket.getPlugin().getConfig().getString("lang.gui_returned"));
        GUI_NAME_DROPBOX = colorizeText(ServerMarket.getPlugin().getConfig().getString("lang.gui_dropbox"));
        CONFIRMATION_ITEM = new ItemStack(XMaterial.CLAY.parseMaterial());
        cacheFistMarketPage = false;
        cachedMarketPage = null;
    }
}

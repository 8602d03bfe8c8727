/*
 * Static helpers shared across the market plugin: a YAML-backed key/value store, item
 * serialization to Base64 text, raw SQL execution, player messaging with the configured prefix,
 * market restriction checks, GUI display items, sale receipt books and number formatting. The
 * store works on the static file and taxConfig fields, which must be assigned before any variable
 * method is called. Every set writes the whole file. Messages pass through colorizeText, which
 * turns & codes into color codes.
 */
package cz.oblato.servermarket.api;

import com.cryptomorin.xseries.XMaterial;

import cz.oblato.servermarket.Database;
import cz.oblato.servermarket.ServerMarket;
import cz.oblato.servermarket.utils.DbUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.UUID;
import java.util.stream.Stream;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.inventory.meta.BookMeta;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.util.io.BukkitObjectInputStream;
import org.bukkit.util.io.BukkitObjectOutputStream;
import org.yaml.snakeyaml.external.biz.base64Coder.Base64Coder;

public class MainAPI {
    /**
     * Destination that saveDataFile writes taxConfig to.
     */
    public static File file;

    public static FileConfiguration taxConfig;

    /**
     * Returns null for a missing key, as FileConfiguration.get does without a default.
     */
    public static Object getVariable(String variable) {
        return taxConfig.get(variable);
    }

    public static void setVariable(String variable, Object value) {
        // Saves right after every set, so several sets in a row each rewrite the whole file.
        taxConfig.set(variable, value);
        saveDataFile();
    }

    public static boolean containsVariable(String variable) {
        return taxConfig.contains(variable);
    }

    public static void saveDataFile() {
        // A failed write is only printed. The value stays set in memory and callers get no signal.
        try {
            taxConfig.save(file);
        }
        catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static String toBase64(ItemStack itemStack) {
        try {
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            BukkitObjectOutputStream dataOutput = new BukkitObjectOutputStream(outputStream);

            dataOutput.writeObject(itemStack);
            // Closing before toByteArray flushes the object stream's buffered data into
            // outputStream; reading the bytes first could yield an incomplete object.
            dataOutput.close();

            // encodeLines breaks the Base64 text into lines, which decodeLines in fromBase64
            // accepts.
            return Base64Coder.encodeLines(outputStream.toByteArray());
        }
        catch (Exception e) {
            // Any failure is rethrown unchecked, so callers see no declared exception.
            throw new IllegalStateException("Unable to save item stack.", e);
        }
    }

    /**
     * Both an unknown class and unreadable data reach callers as the declared IOException.
     */
    public static ItemStack fromBase64(String data) throws IOException {
        try {
            ByteArrayInputStream inputStream = new ByteArrayInputStream(Base64Coder.decodeLines(data));
            BukkitObjectInputStream dataInput = new BukkitObjectInputStream(inputStream);

            // If the stored object is not an ItemStack, the cast throws ClassCastException, which
            // neither catch handles, so it escapes unwrapped.
            ItemStack stack = (ItemStack) dataInput.readObject();

            dataInput.close();
            return stack;
        } catch (ClassNotFoundException e) {
            throw new IOException("Unable to decode class type.", e);
        } catch (IOException e) {
            throw new IOException("Unable to decode class type.", e);
        }
    }

    /**
     * The query runs exactly as given, with no parameters bound. Without a connection nothing runs.
     * SQL errors are only printed, and the statement is always closed.
     */
    public static void executeStatement(String query) {
        PreparedStatement ps = null;

        try {
            if (Database.getConnection() == null) {
                ServerMarket.getPlugin().getLogger().info("Connection is null.");
                return;
            }

            ps = Database.getConnection().prepareStatement(query);

            ps.execute();
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            DbUtils.closeQuietly(ps);
        }
    }

    /**
     * Returns null when anything fails, including a missing connection, because every exception is
     * caught and logged with the query text. The statement is not closed here, since closing it
     * would also close the returned set.
     */
    public static ResultSet getResultset(String query) {
        ResultSet rs = null;
        PreparedStatement ps = null;

        try {
            ps = Database.getConnection().prepareStatement(query);

            rs = ps.executeQuery();

        } catch (Exception e) {
            e.printStackTrace();

            ServerMarket.getLog().info("Error while executing query: " + query);
        }

        return rs;
    }

    public static void sendMessage(String message, UUID uuid) {
        // getPlayer finds only online players and gives null otherwise, which the overload below
        // dereferences, so pass UUIDs of online players.
        sendMessage(message, Bukkit.getServer().getPlayer(uuid));
    }

    public static void sendMessage(String message, CommandSender sender) {
        // The prefix and message are joined and colorized together, and %currency% is replaced
        // afterwards, so & codes inside the currency text stay untranslated.
        sender.sendMessage(colorizeText(ServerMarket.plConfig().getString("lang.prefix") + message).replace("%currency%", ServerMarket.plConfig().getString("lang.currency")));
    }

    public static String colorizeText(String text) {
        // Turns & followed by a valid code character into a color code, e.g. '&7Hi' becomes gray
        // 'Hi'.
        return ChatColor.translateAlternateColorCodes('&', text);
    }

    /**
     * Runs the checks in order and returns false at the first one that rejects; absent or empty
     * config lists reject nothing. Materials are compared by enum name, such as DIAMOND_SWORD.
     */
    public static boolean isItemAllowedOnMarket(ItemStack stack) {
        //check only materials
        if(ServerMarket.plConfig().contains("settings.restricteditems.materials") && ServerMarket.plConfig().getStringList("settings.restricteditems.materials").contains(stack.getType().name())) {
            return false;
        }

        //only custom items check
        if(ServerMarket.plConfig().contains("settings.restricteditems.only_custom_items.enabled") && ServerMarket.plConfig().getBoolean("settings.restricteditems.only_custom_items.enabled")) {
            List<String> materialExceptions = ServerMarket.plConfig().getStringList("settings.restricteditems.only_custom_items.material_exceptions");
            // An item counts as custom when it has a display name or lore. A plain item passes
            // only if its material is listed in material_exceptions.
            if(!stack.hasItemMeta() || (!stack.getItemMeta().hasDisplayName() && !stack.getItemMeta().hasLore())) {
                //Item has no metadata or display name nor lore
                if(!materialExceptions.contains(stack.getType().name())) {
                    //Item's material is not in the materialExceptions list
                    return false;
                }
            }
        }

        if(ServerMarket.plConfig().contains("settings.restricteditems.restrict_damaged_items") && ServerMarket.plConfig().getBoolean("settings.restricteditems.restrict_damaged_items")) {
            // Only materials with a positive max durability are tested, so items that cannot take
            // damage pass whatever their durability value. A single point of damage on a sword is
            // enough to reject it.
            if((stack.getType().getMaxDurability() > 0) && stack.getDurability() > 0) {
                return false;
            }
        }

        //Check display name of item
        if(stack.hasItemMeta()) {
            if(stack.getItemMeta().hasDisplayName()) {
                // Config entries are colorized before comparing, because display names hold
                // translated codes. A match anywhere inside the name rejects, so the entry 'Admin'
                // rejects 'Admin Sword'.
                for(String displayName : ServerMarket.plConfig().getStringList("settings.restricteditems.names")){
                    //Does displayName contain a restricted string.
                    if(stack.getItemMeta().getDisplayName().contains(MainAPI.colorizeText(displayName))) {
                        return false;
                    }
                }
            }

            if(stack.getItemMeta().hasLore()) {
                // Unlike names, a lore entry must equal a whole lore line after colorizing.
                for (String lore : ServerMarket.plConfig().getStringList("settings.restricteditems.lore")) {
                    //Is any lore line equal to a restricted string.
                    if (stack.getItemMeta().getLore().contains(MainAPI.colorizeText(lore))) {
                        return false;
                    }
                }
            }
        }

        return true;
    }

    public static boolean checkWorld(Player player) {
        // World names must match exactly, and a disabled world also gets the lang.world message
        // before false is returned.
        if (ServerMarket.plConfig().getStringList("settings.disabledworlds").contains(player.getWorld().getName())) {
            sendMessage(ServerMarket.plConfig().getString("lang.world"), player);
            return false;
        }
        return true;
    }

    public static boolean hasSpace(Player player) {
        PlayerInventory pi = player.getInventory();
        // Only storage slots are scanned, and a slot counts as free only when it is null or air; a
        // partly filled stack of the same item does not count.
        if (Stream.of(pi.getStorageContents())
                .anyMatch((ItemStack i) -> i == null || i.getType() == Material.AIR)) {
            return true;
        }
        sendMessage(ServerMarket.plConfig().getString("lang.nospace"), player);
        return false;
    }

    public static void createDisplay(Material material, Inventory inventory, int slot, String displayName, String itemLore) {//Making one or multiline lore into list supporting colors
        ItemStack stack = new ItemStack(material);
        ItemMeta meta = stack.getItemMeta();

        meta.setDisplayName(colorizeText(displayName));
        // The hide flags keep the tooltip down to the given name and lore.
        meta.addItemFlags(ItemFlag.HIDE_ATTRIBUTES);
        meta.addItemFlags(ItemFlag.HIDE_POTION_EFFECTS);
        meta.addItemFlags(ItemFlag.HIDE_ENCHANTS);
        meta.addItemFlags(ItemFlag.HIDE_UNBREAKABLE);
        meta.addItemFlags(ItemFlag.HIDE_DESTROYS);

        // An empty lore string leaves the item with no lore at all.
        if (itemLore.length() > 0) {
            List<String> lore = new ArrayList<String>();
            if (itemLore.contains("%nl%")) {
                // split drops trailing empty pieces, so 'A%nl%B%nl%' gives the two lines A and B,
                // while a leading %nl% keeps an empty first line.
                String[] wordList = itemLore.split("%nl%");
                for (String word : wordList) {
                    lore.add(colorizeText(word));
                }
            }
            else {
                lore.add(colorizeText(itemLore));
            }
            meta.setLore(lore);
        }
        stack.setItemMeta(meta);
        // Replaces whatever was in the slot.
        inventory.setItem(slot, stack);
    }

    /**
     * Builds a written-book receipt. Each configured line gets its placeholders filled, with
     * %return% taking the tax value and %date% the current time, and is then colorized and ended
     * with a newline.
     */
    public static ItemStack getBook(String buyer, double price, double tax, String itemName) {
        ItemStack stack = new ItemStack(XMaterial.WRITTEN_BOOK.parseMaterial());
        BookMeta meta = (BookMeta) stack.getItemMeta();
        meta.setTitle(colorizeText(ServerMarket.getPlugin().getConfig().getString("lang.book.name")));
        meta.setAuthor(ServerMarket.getPlugin().getConfig().getString("lang.book.author"));
        List<String> fileLore = ServerMarket.plConfig().getStringList("lang.book.inside");
        List<String> bookLore = new ArrayList<String>();
        StringBuilder builder = new StringBuilder();
        for (String string : fileLore) {
            string = colorizeText(
                    string.replace("%price%", formatNumber(price)).replace("%buyer%", buyer)
                            .replace("%return%", formatNumber(tax))
                            .replace("%date%",
                                    new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(new Date()))
                            .replace("%item_name%", itemName));
            builder.append(string + "\n");
        }
        // All lines go into one string, so the book has a single page.
        bookLore.add(builder.toString());
        meta.setPages(bookLore);
        stack.setItemMeta(meta);
        return stack;
    }

    public static void giveBook(Player player, String buyer, double price, double tax, String itemName) {
        player.getInventory().addItem(getBook(buyer, price, tax, itemName));
    }

    public static ChatColor randomColor() {
        // The index is redrawn until it falls in 0 to 15, so only the first sixteen ChatColor
        // constants, the colors, can be returned.
        int index = new Random().nextInt(ChatColor.values().length);
        while (index > 15) {
            index = new Random().nextInt(ChatColor.values().length);
        }
        return ChatColor.values()[index];
    }

    public static String getItemName(ItemStack itemstack) {
        String convertedName = "None";
        if (itemstack.hasItemMeta() && itemstack.getItemMeta().hasDisplayName()) {
            convertedName = itemstack.getItemMeta().getDisplayName();
        }
        else {
            // Without a display name, the material's enum name is used with underscores turned
            // into spaces, e.g. DIAMOND_SWORD becomes 'DIAMOND SWORD'.
            convertedName = itemstack.getType().name().substring(0, 1).toUpperCase()
                    + itemstack.getType().name().substring(1);
            convertedName = convertedName.replaceAll("_", " ");
        }
        return convertedName;
    }

    public static String formatNumber(double value) {
        // Uses US digit grouping and the default limit of three fraction digits, e.g. 1234.5 gives
        // '1,234.5' and 1234.5678 gives '1,234.568'.
        return NumberFormat.getNumberInstance(Locale.US).format(value);
    }

    public static double round(double value) {
        // Rounds to two decimal places: 1.236 becomes 123.6, rounds to 124, and divides back to
        // 1.24.
        return Math.round(value * 100d) / 100d;
    }
}

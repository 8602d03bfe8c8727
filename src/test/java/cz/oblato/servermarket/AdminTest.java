/*
 * Integration tests for the admin side of the plugin on a scripted server: each test starts it
 * with optional config overrides, drives players through run scripts of joins, commands, clicks
 * and money changes, and checks the returned output, the plugin's files and the SQLite database.
 * They cover startup and config merging, reload and help, gifts, the tax pool, the sales log,
 * market signs and Citizens NPCs. Restarts inside a test check what survives on disk.
 */
package cz.oblato.servermarket;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cz.oblato.servermarket.support.CitizensSupport;

import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Pattern;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.craftbukkit.v1_16_R3.CraftServer;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.junit.jupiter.api.Test;

class AdminTest extends MarketTestBase {
    /**
     * Start of the message Alice gets when Bob's purchase in sale() goes through.
     */
    private static final String SALE = "[Alice] [Market] Bob bought your";

    private Path file(String name) {
        return dir.resolve("plugins/ServerMarket/" + name);
    }

    private YamlConfiguration yaml(String name) {
        return YamlConfiguration.loadConfiguration(file(name).toFile());
    }

    /** Alice sells the item in her hand for 200, Bob buys it, Carol is an operator. */
    private String sale() throws Exception {
        // The first click on slot 0 opens the purchase confirmation and the second confirms it;
        // 200 at the default 0.05 tax puts 10 into the tax pool.
        return run("Alice: /market sell 200", "money Bob 500", "Bob: /market", "click Bob 0", "click Bob 0", "join Carol", "op Carol");
    }

    @Test
    void enableMakesFilesAndTablesAndDisablesWithoutEconomy() throws Exception {
        start();
        assertTrue(run("join Alice", "Alice: /market", "look Alice").contains("Alice sees: Market"));
        assertTrue(Files.exists(file("config.yml")));
        assertFalse(Files.exists(file("config.yml.old")));
        // A fresh data.yml starts with a tax pool of 0.0.
        assertEquals(0.0, yaml("data.yml").get("tax.money"));
        Set<String> tables = new HashSet<>();
        try (Connection c = DriverManager.getConnection("jdbc:sqlite:" + file("Database.db"));
             ResultSet rs = c.createStatement().executeQuery("SELECT name FROM sqlite_master WHERE type='table'")) {
            while (rs.next()) {
                tables.add(rs.getString(1));
            }
        }
        assertTrue(tables.containsAll(Arrays.asList("Server_Market", "Server_Market_Expired", "Server_Market_Dropbox", "Server_Market_Log")), tables.toString());

        server.stop();
        server = new CraftServer(dir.resolve("noeco").toFile(), new PrintStream(buffer, true, "UTF-8"));
        // With a null Economy provider registered, /market is expected to be an unknown command
        // and the player to stay in the crafting view.
        server.getServicesManager().register(Economy.class, null);
        server.loadPlugin(new File("target/classes"));
        server.enablePlugins();
        String out = run("join Alice", "Alice: /market", "look Alice");
        assertTrue(out.contains("[Alice] Unknown command"), out);
        assertTrue(out.contains("Alice sees: Crafting"), out);
    }

    @Test
    void oldConfigIsKeptAndMerged() throws Exception {
        // A version 3 config with one user setting and one key the plugin does not define.
        String old = "settings:\n  config_version: 3\n  max_listings: 1\nmine: kept\n";
        Files.createDirectories(file(""));
        Files.write(file("config.yml"), old.getBytes(StandardCharsets.UTF_8));
        start();
        // The old file is kept byte for byte as config.yml.old.
        assertEquals(old, new String(Files.readAllBytes(file("config.yml.old")), StandardCharsets.UTF_8));
        YamlConfiguration config = yaml("config.yml");
        // Merging raises the version to 5, keeps max_listings 1 and the foreign key, and adds
        // missing defaults such as the 0.05 tax and the prefix.
        assertEquals(5, config.getInt("settings.config_version"));
        assertEquals(1, config.getInt("settings.max_listings"));
        assertEquals("kept", config.getString("mine"));
        assertEquals(0.05, config.getDouble("settings.tax.default"));
        assertEquals("&8[&6Market&8] &f", config.getString("lang.prefix"));
        // The kept max_listings 1 makes the second sell fail.
        String out = run("join Alice", "give Alice DIAMOND", "Alice: /market sell 5", "give Alice STONE", "Alice: /market sell 5");
        assertTrue(out.contains("[Alice] [Market] You have reached the maximum number of listings."), out);
    }

    @Test
    void reloadAndHelp() throws Exception {
        start();
        String help = "[Alice] [Market] /market gift <player> - give the item in your hand";
        String out = run("join Alice", "join Bob", "op Alice", "Alice: /market help", "Alice: /market ?", "Alice: /market nonsense");
        // split with limit -1 yields one more part than there are matches, so 3 means help, ? and
        // an unknown subcommand each printed the help once.
        assertEquals(3, out.split(Pattern.quote(help), -1).length - 1, out);

        YamlConfiguration config = yaml("config.yml");
        config.set("lang.help", Collections.singletonList("&eEdited help"));
        config.save(file("config.yml").toFile());
        // Bob is not an operator, so reload must stay silent for him.
        assertFalse(run("Bob: /market reload").contains("[Bob]"));
        // The edited help appears only because reload read config.yml from disk again.
        out = run("Alice: /market reload", "Alice: /market help");
        assertTrue(out.contains("[Alice] [Market] Config reloaded."), out);
        assertTrue(out.contains("[Alice] [Market] Edited help"), out);
    }

    @Test
    void giftGoesToReturnedItems() throws Exception {
        start();
        // Gifts are tried with an empty hand, then without a name, then to a name never seen;
        // Carol quits before her gift and still receives it.
        String out = run("join Alice", "join Bob", "join Carol", "quit Carol", "Alice: /market gift Bob", "give Alice DIAMOND 3",
                "Alice: /market gift", "Alice: /market gift Nobody", "Alice: /market gift Bob", "give Alice GOLD_INGOT 2",
                "Alice: /market gift Carol", "Bob: /market expired", "look Bob", "join Carol", "Carol: /market expired", "look Carol");
        assertTrue(out.contains("[Alice] [Market] Hold an item in your main hand."), out);
        assertTrue(out.contains("[Alice] [Market] Usage: /market gift <player>"), out);
        assertTrue(out.contains("[Alice] [Market] Nobody has never played here."), out);
        assertTrue(out.contains("[Alice] [Market] You gave DIAMOND to Bob."), out);
        assertTrue(out.contains("[Bob] [Market] You got a gift, find it in your returned items."), out);
        // Bob's returned items hold the three diamonds at slot 0 and a CHEST at slot 45.
        assertTrue(out.contains("Bob sees: Returned items\n  0: DIAMOND x3\n  45: CHEST"), out);
        assertTrue(out.contains("Carol sees: Returned items\n  0: GOLD_INGOT x2\n"), out);
    }

    @Test
    void taxPool() throws Exception {
        start("settings.collect_taxmoney=false");
        String out = run("join Carol", "op Carol", "Carol: /market tax");
        assertTrue(out.contains("[Carol] [Market] Tax money collection feature is disabled, enable it in config under settings.collect_taxmoney"), out);

        server.stop();
        start("settings.collect_taxmoney=true");
        run("join Alice", "join Bob", "join Dave", "perm Dave servermarket.admin", "give Alice DIAMOND");
        assertTrue(sale().contains(SALE));
        // Carol asks for more than the pool and for a non-number; Dave is not an operator but has
        // servermarket.admin and withdraws 4; Bob has neither and must get no reply.
        out = run("Carol: /market tax", "Carol: /market tax 11", "Carol: /market tax x", "Dave: /market tax 4", "money Dave", "Bob: /market tax", "Bob: /market tax 1");
        assertTrue(out.contains("[Carol] [Market] Total money collected from transaction taxes 10 $"), out);
        assertTrue(out.contains("[Carol] [Market] 11.0 is too much. Actual total tax money is 10.0"), out);
        assertTrue(out.contains("[Carol] [Market] x is not a number!"), out);
        assertTrue(out.contains("[Dave] [Market] You have withdrawn 4 from tax money.\nDave has 4.0"), out);
        assertFalse(out.contains("[Bob]"), out);
        // 10 collected minus Dave's 4 leaves 6 in data.yml.
        assertEquals(6.0, yaml("data.yml").get("tax.money"));

        server.stop();
        start();
        // A plain restart reads the pool back, so it persists.
        assertTrue(run("join Carol", "op Carol", "Carol: /market tax").contains("taxes 6 $"));
    }

    @Test
    void logShowsSalesWithHover() throws Exception {
        start();
        // The give script's name|lore form names the sword Blade with lore Sharp; the enchantment
        // is then added directly to the stack in slot 0.
        run("join Alice", "join Bob", "give Alice DIAMOND_SWORD Blade|Sharp");
        ItemStack sword = server.getPlayerExact("Alice").getInventory().getItem(0);
        ItemMeta meta = sword.getItemMeta();
        meta.addEnchant(Enchantment.DURABILITY, 3, true);
        sword.setItemMeta(meta);
        assertTrue(sale().contains(SALE));
        String out = run("Carol: /market log", "Carol: /market log x", "Bob: /market log");
        assertTrue(out.contains("[Carol] [Market] Sales log, page 1:"), out);
        assertTrue(out.contains(" Alice -> Bob price 200 "), out);
        assertTrue(out.contains("Blade {Blade | unbreaking III | Sharp}"), out);
        assertTrue(out.contains("[Carol] [Market] x is not a number!"), out);
        assertFalse(out.contains("[Bob]"), out);
        // Page 2 starts at offset 10, past the single logged sale.
        assertFalse(run("Carol: /market log 2").contains("Alice ->"));
    }

    @Test
    void marketSigns() throws Exception {
        start("settings.disabledworlds=[nether]");
        // Alice's lower-case [market] sign is rewritten to the formatted header, Bob's [Market]
        // sign is cancelled, and his plain hello sign stays as written.
        String out = run("join Alice", "join Bob", "op Alice", "sign Alice [market]|x|y|z", "sign Bob [Market]|a|b|c", "use Bob", "look Bob",
                "sign Bob hello|a|b|c");
        assertTrue(out.contains("Sign: [Market]|Right click|to open|z"), out);
        assertTrue(out.contains("Sign cancelled"), out);
        assertTrue(out.contains("Bob sees: Crafting"), out);
        assertTrue(out.contains("Sign: hello|a|b|c"), out);
        // After losing operator status Alice can still open the market through her sign.
        server.getPlayerExact("Alice").setOp(false);
        assertTrue(run("use Alice", "look Alice").contains("Alice sees: Market"));

        server.getPlayerExact("Alice").closeInventory();
        out = run("world Alice nether", "use Alice", "look Alice");
        assertTrue(out.contains("Alice sees: Crafting"), out);
        // Exactly one disabled-world message: split gives two parts for one match.
        assertEquals(2, out.split("The market is disabled in this world.", -1).length, out);
    }

    @Test
    void citizensNpcs() throws Exception {
        // NPC_IDS is static and outlives a server stop, so it is cleared before each start and at
        // the end to keep tests apart.
        CitizensSupport.NPC_IDS.clear();
        start();
        // Bob is not an operator and gets no reply, x is refused and only id 7 is added, so NPC 7
        // opens the market for Bob while NPC 8 leaves Alice in the crafting view.
        String out = run("join Alice", "join Bob", "op Alice", "Bob: /market npc add 8", "Alice: /market npc add x", "Alice: /market npc add 7",
                "npc Bob 7", "look Bob", "npc Alice 8", "look Alice");
        assertFalse(out.contains("[Bob]"), out);
        assertTrue(out.contains("[Alice] [Market] Please put a valid number for NPC id."), out);
        assertTrue(out.contains("[Alice] [Market] Added NPC with id 7 to the list."), out);
        assertTrue(out.contains("Bob sees: Market"), out);
        assertTrue(out.contains("Alice sees: Crafting"), out);

        server.stop();
        CitizensSupport.NPC_IDS.clear();
        // With the static set cleared before the restart, listing id 7 shows it was read back from
        // the plugin's own storage.
        start();
        out = run("join Alice", "op Alice", "Alice: /market npc list", "Alice: /market npc remove 7");
        assertTrue(out.contains("[Alice] [Market]   NPCID: 7"), out);
        assertTrue(out.contains("[Alice] [Market] Removed NPC with id 7 from the list."), out);
        CitizensSupport.NPC_IDS.clear();
    }
}

/*
 * Integration tests for selling and buying on the scripted server: listing lore and disabled
 * worlds, tax rates fixed at listing time, refused items and input, paging and sort orders, the
 * two-click purchase with tax split and receipt book, MarketBuyEvent listeners that cancel or
 * reprice a sale, and returning listings to their seller. Small helpers build Alice's message
 * prefix and read the SQLite database and data.yml, so assertions check stored state as well as
 * chat.
 */
package cz.oblato.servermarket;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.UnsupportedEncodingException;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.junit.jupiter.api.Test;

import cz.oblato.servermarket.api.MarketBuyEvent;

class MarketTest extends MarketTestBase {
    static final String P = "[Alice] [Market] ";
    static final String REFUSED = P + "This item cannot be sold on the market.";

    /**
     * Registered by a test to cancel purchases or, when price is above 0, replace the price; its
     * fields are changed between scripted purchases.
     */
    public static class BuyListener implements Listener {
        boolean cancel;
        double price;

        @EventHandler
        public void on(MarketBuyEvent e) {
            e.setCanceled(cancel);
            if (price > 0) {
                e.setPrice(price);
            }
        }
    }

    /**
     * Empties Alice's hand first so each call lists only the newly given stack.
     */
    String sell(String item, String price) throws UnsupportedEncodingException {
        server.getPlayerExact("Alice").getInventory().setItemInMainHand(null);
        return run("give Alice " + item, "Alice: /market sell " + price);
    }

    String db(String sql) throws SQLException {
        try (Connection c = DriverManager.getConnection("jdbc:sqlite:" + dir.resolve("plugins/ServerMarket/Database.db"));
                ResultSet r = c.createStatement().executeQuery(sql)) {
            // First column of the first row, or null when the query returns no rows.
            return r.next() ? r.getString(1) : null;
        }
    }

    String taxPool() throws Exception {
        return new String(Files.readAllBytes(dir.resolve("plugins/ServerMarket/data.yml")), "UTF-8").trim();
    }

    @Test
    void marketViewShowsListingLoreAndIsRefusedInDisabledWorld() throws Exception {
        start("settings.disabledworlds=[nether]");
        run("join Alice", "join Bob", "give Alice DIAMOND 3", "Alice: /market sell 120");
        String out = run("Bob: /market", "look Bob");
        // Listing lore holds price, seller and a coarse expiry text.
        assertTrue(out.contains("Bob sees: Market\n  0: DIAMOND x3 lore:  | Price: 120 $ | Seller: Alice | Expires: in more than a day"), out);
        out = run("world Alice nether", "Alice: /market", "Alice: /market sell 5", "look Alice");
        // In the nether both /market and sell are refused with the same message and no market
        // opens.
        assertTrue(out.startsWith(P + "The market is disabled in this world.\n" + P + "The market is disabled in this world.\nAlice sees: Crafting"), out);

        server.stop();
        // With expire 7200 and the exact format, a custom lore template shows just under two hours
        // left as 1h 59min.
        start("settings.expire=7200", "settings.expiration_format.exact=true", "lang.market=['%price% %seller% %h%h %min%min']");
        out = run("join Bob", "Bob: /market", "look Bob");
        assertTrue(out.contains("  0: DIAMOND x3 lore: 120 Alice 1h 59min\n"), out);

        server.stop();
        // Without the user cache the seller's name cannot be found and shows as Unknown.
        Files.delete(dir.resolve("usercache.txt"));
        start("settings.expiration_format.exact=false");
        out = run("join Bob", "Bob: /market", "look Bob");
        assertTrue(out.contains("  0: DIAMOND x3 lore:  | Price: 120 $ | Seller: Unknown |"), out);
    }

    @Test
    void sellFixesTheSellersTaxRateAtListing() throws Exception {
        start("settings.tax.default=0.1");
        // Alice holds servermarket.tax.vip, so her listing stores 0.02 rather than the 0.1
        // default.
        run("join Alice", "join Bob", "perm Alice servermarket.tax.vip", "give Alice DIAMOND 3");
        String out = run("Alice: /market sell 120", "look Alice");
        // Selling empties the hand and opens no market view.
        assertEquals(P + "You listed DIAMOND for 120 $.\nAlice sees: Crafting\nAlice's inventory:\n", out);
        assertEquals("0.02", db("SELECT appliedTax FROM Server_Market"));

        server.stop();
        start("settings.tax.default=0.1", "settings.tax.vip=0.5");
        out = run("join Alice", "join Bob", "money Bob 500", "Bob: /market", "click Bob 0", "click Bob 0", "money Alice", "money Bob");
        // After the vip rate changes to 0.5 the stored 0.02 still applies: Alice gets 120 - 2.4 =
        // 117.6 and Bob pays 120.
        assertTrue(out.endsWith("Alice has 117.6\nBob has 380.0\n"), out);
    }

    @Test
    void sellRefusesRestrictedItemsAndBadInput() throws Exception {
        // One listing at most, and four kinds of restriction: material, coloured name, lore line
        // and damage.
        start("settings.max_listings=1", "settings.restricteditems.materials=[BEDROCK]", "settings.restricteditems.names=['&cBad']",
                "settings.restricteditems.lore=[Cursed]", "settings.restricteditems.restrict_damaged_items=true");
        run("join Alice");
        assertEquals(REFUSED, sell("BEDROCK", "5").trim());
        assertEquals(REFUSED, sell("DIAMOND &cBad gem", "5").trim());
        assertEquals(REFUSED, sell("DIAMOND Gem|Cursed", "5").trim());
        server.getPlayerExact("Alice").getInventory().setItemInMainHand(null);
        run("give Alice DIAMOND_SWORD");
        server.getPlayerExact("Alice").getInventory().getItem(0).setDurability((short) 5);
        // A durability of 5 counts as damaged.
        assertEquals(REFUSED, run("Alice: /market sell 5").trim());
        // No price and two prices give the usage; x and 0 fail the above-0 check.
        assertEquals(P + "Usage: /market sell <price>\n" + P + "Usage: /market sell <price>\n"
                + P + "The price must be a number above 0.\n" + P + "The price must be a number above 0.\n",
                run("Alice: /market sell", "Alice: /market sell 1 2", "Alice: /market sell x", "Alice: /market sell 0"));
        server.getPlayerExact("Alice").getInventory().getItem(0).setDurability((short) 0);
        // With damage reset the sword lists under its material name with a space for the
        // underscore; the second sell finds an empty hand.
        assertEquals(P + "You listed DIAMOND SWORD for 5 $.\n" + P + "Hold an item in your main hand.\n", run("Alice: /market sell 5", "Alice: /market sell 5"));
        // max_listings 1 refuses the next stack, leaving one row in Server_Market.
        assertEquals(P + "You have reached the maximum number of listings.", sell("DIAMOND", "5").trim());
        assertEquals("1", db("SELECT COUNT(*) FROM Server_Market"));
    }

    @Test
    void onlyCustomItemsAllowsNamedItemsAndExceptedMaterials() throws Exception {
        // Only named items pass, apart from excepted materials such as STONE.
        start("settings.restricteditems.only_custom_items.enabled=true", "settings.restricteditems.only_custom_items.material_exceptions=[STONE]");
        run("join Alice");
        assertEquals(REFUSED, sell("DIAMOND", "5").trim());
        assertEquals(P + "You listed Gem for 5 $.", sell("DIAMOND Gem", "5").trim());
        assertEquals(P + "You listed STONE for 5 $.", sell("STONE", "5").trim());
    }

    @Test
    void pagesAndSortOrders() throws Exception {
        start("settings.max_listings=100");
        List<String> lines = new ArrayList<>();
        lines.add("join Alice");
        // 17 and 46 share no factor, so (i * 17 + 5) % 46 + 1 gives every price from 1 to 46 once:
        // the first listing costs 6 and the last, i = 45, costs 35.
        for (int i = 0; i < 46; i++) {
            lines.add("give Alice DIAMOND");
            lines.add("Alice: /market sell " + ((i * 17 + 5) % 46 + 1));
        }
        run(lines.toArray(new String[0]));
        String out = run("Alice: /market", "look Alice");
        // Newest first: page 1 fills slots 0 to 44 with 45 listings, shows Next page at 50 and no
        // Previous page at 48.
        assertTrue(out.contains("  0: DIAMOND x1 lore:  | Price: 35 $") && out.contains("\n  44: DIAMOND") && out.contains("\n  50: PAPER x1 \"Next page\""), out);
        assertFalse(out.contains("\n  48: "), out);
        // Page 2 holds only the 46th listing, the oldest at price 6, and no Next page, so the
        // second click on 50 leaves Alice there.
        out = run("click Alice 50", "click Alice 50", "look Alice");
        assertTrue(out.contains("  0: DIAMOND x1 lore:  | Price: 6 $") && out.contains("\n  48: PAPER x1 \"Previous page\""), out);
        assertFalse(out.contains("\n  1: ") || out.contains("\n  50: "), out);
        assertTrue(run("click Alice 48", "look Alice").contains("  0: DIAMOND x1 lore:  | Price: 35 $"));
        // Slot 49 cycles the sort: oldest first gives 6, highest 46, lowest 1, and newest again
        // 35.
        String[] sorts = {"Oldest", "6", "Highest price", "46", "Lowest price", "1", "Newest", "35"};
        for (int i = 0; i < sorts.length; i += 2) {
            out = run("click Alice 49", "look Alice");
            assertTrue(out.contains("  0: DIAMOND x1 lore:  | Price: " + sorts[i + 1] + " $") && out.contains("Sorted by: " + sorts[i] + "\n"), out);
        }
    }

    @Test
    void buyingNeedsConfirmationAndPaysSellerLessTax() throws Exception {
        start("settings.tax.default=0.1");
        run("join Alice", "join Bob", "money Bob 500", "give Alice DIAMOND 3", "Alice: /market sell 120");
        String out = run("Bob: /market", "click Bob 0", "look Bob", "money Bob");
        // The first click only shows the confirmation; no money moves yet.
        assertTrue(out.contains("  0: CLAY x1 \"Confirm purchase\"") && out.endsWith("Bob has 500.0\n"), out);
        out = run("click Bob 0", "look Bob", "look Alice", "money Alice", "money Bob");
        assertTrue(out.startsWith("[Bob] [Market] You bought the item.\n" + P + "Bob bought your DIAMOND for 120 $.\n"), out);
        assertTrue(out.contains("Bob's inventory:\n  0: DIAMOND x3\n"), out);
        assertTrue(out.contains("Alice's inventory:\n  0: WRITTEN_BOOK x1 book: Sale receipt by Market pages: Item: DIAMOND / Buyer: Bob / Price: 120 / You got: 108 /"), out);
        // At 10% tax, 120 costs Bob 120, Alice gets 108 and 12 goes to the tax pool.
        assertTrue(out.endsWith("Alice has 108.0\nBob has 380.0\n"), out);
        assertEquals("tax:\n  money: 12.0", taxPool());
        // The log row stores the price and the rate, and the listing row is gone.
        assertEquals("120.0 0.1 0", db("SELECT price || ' ' || tax || ' ' || (SELECT COUNT(*) FROM Server_Market) FROM Server_Market_Log"));

        // A name with $ and \ must reach the message and the receipt unchanged.
        sell("DIAMOND 1 Gem $1 \\", "10");
        out = run("Bob: /market", "click Bob 0", "click Bob 0", "look Alice");
        assertTrue(out.contains(P + "Bob bought your Gem $1 \\ for 10 $.\n") && out.contains("pages: Item: Gem $1 \\ /"), out);
    }

    @Test
    void buyingIsRefusedWithoutMoneyAndFollowsBuyEventListeners() throws Exception {
        start("settings.tax.default=0.1", "settings.give_book_on_sell=false");
        BuyListener listener = new BuyListener();
        // Vault serves as the owning plugin for the test listener.
        server.getPluginManager().registerEvents(listener, server.getPluginManager().getPlugin("Vault"));
        run("join Alice", "join Bob", "money Alice 0", "money Bob 100", "give Alice DIAMOND 3", "Alice: /market sell 120");
        String[] buy = {"Bob: /market", "click Bob 0", "click Bob 0", "money Alice", "money Bob", "look Bob"};
        String out = run(buy);
        // Bob's 100 is short of 120, so nothing moves and the pool stays 0.
        assertTrue(out.startsWith("[Bob] [Market] You need 120 $ to buy DIAMOND from Alice.\nAlice has 0.0\nBob has 100.0\n"), out);
        assertTrue(out.endsWith("Bob's inventory:\n"), out);
        assertEquals("tax:\n  money: 0.0", taxPool());

        listener.cancel = true;
        run("money Bob 500");
        out = run(buy);
        // A cancelled event leaves money, the listing and the log untouched: one listing, zero log
        // rows.
        assertTrue(out.startsWith("Alice has 0.0\nBob has 500.0\n") && out.endsWith("Bob's inventory:\n"), out);
        assertEquals("1 0", db("SELECT (SELECT COUNT(*) FROM Server_Market) || ' ' || COUNT(*) FROM Server_Market_Log"));

        listener.cancel = false;
        listener.price = 50;
        out = run(buy) + run("look Alice");
        // The listener's price 50 replaces 120: Bob pays 50, Alice gets 45 and 5 goes to the pool
        // at the 10% rate.
        assertTrue(out.contains("Alice has 45.0\nBob has 450.0\n") && out.contains("Bob's inventory:\n  0: DIAMOND x3\n"), out);
        // give_book_on_sell is false, so Alice receives no receipt.
        assertTrue(out.endsWith("Alice's inventory:\n"), out);
        assertEquals("tax:\n  money: 5.0", taxPool());
    }

    @Test
    void ownClickAndAdminShiftClickReturnListingsToSeller() throws Exception {
        start();
        run("join Alice", "join Bob", "join Carol", "op Carol", "give Alice DIAMOND 3", "Alice: /market sell 120", "give Alice GOLD_INGOT 2", "Alice: /market sell 50");
        // A shift click from a non-admin buyer still opens the confirmation.
        String out = run("Bob: /market", "click Bob 0 shift", "look Bob");
        assertTrue(out.contains("  0: CLAY x1 \"Confirm purchase\""), out);
        // Clicking one's own listing returns it instead of buying.
        out = run("Alice: /market", "click Alice 0", "look Alice");
        assertTrue(out.startsWith(P + "Your listing was moved to your returned items.\nAlice sees: Crafting\n"), out);
        // An operator's plain click still opens the purchase confirmation.
        assertTrue(run("Carol: /market", "click Carol 0", "look Carol").startsWith("Carol sees: Market\n  0: CLAY x1 \"Confirm purchase\""));
        // The operator's shift click removes the listing, tells both sides and leaves only slot 45
        // filled.
        out = run("click Carol 0 shift", "look Carol");
        assertTrue(out.startsWith(P + "An admin removed your listing of DIAMOND, it is in your returned items.\n"
                + "[Carol] [Market] The listing was removed and returned to its seller.\nCarol sees: Market\n  45: CHEST"), out);
        out = run("Alice: /market", "click Alice 45", "look Alice");
        // Both returned listings keep their order and amounts.
        assertTrue(out.contains("Alice sees: Returned items\n  0: DIAMOND x3\n  1: GOLD_INGOT x2\n"), out);
    }
}

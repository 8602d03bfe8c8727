/*
 * Drives the market's inventory views through console lines for Alice and Bob and checks the
 * printed chat, view contents and balances. Each test starts the server with its own config
 * overrides, runs a script of joins, gives, commands, clicks, looks and waits, and matches the
 * output text. fill changes Alice's inventory directly between runs for the full-inventory case,
 * and ClickListener counts clicks that reach it uncancelled.
 */
package cz.oblato.servermarket;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bukkit.Material;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

/** Returned items, dropbox, search, listing expiry, returned-items expiration and the first-page cache. */
class ReturnedTest extends MarketTestBase {

    /**
     * Registered only in the dropbox test; each click that reaches it uncancelled adds one.
     */
    public static class ClickListener implements Listener {
        int uncancelled;

        @EventHandler(ignoreCancelled = true)
        public void on(InventoryClickEvent e) {
            uncancelled++;
        }
    }

    @Test
    void returnedItemsOpenClaimAndGoBack() throws Exception {
        start("settings.command_subaliases.returned=back");
        // Clicking slot 0 on her own listing moves it to her returned items instead of buying it,
        // as the next check requires.
        String out = run("join Alice", "give Alice DIAMOND 3", "Alice: /market sell 120", "Alice: /market",
                "click Alice 0", "Alice: /market expired", "look Alice");
        assertTrue(out.contains("[Alice] [Market] Your listing was moved to your returned items."), out);
        assertTrue(out.contains("Alice sees: Returned items\n  0: DIAMOND x3\n  45: CHEST x1 \"Back to market\""), out);
        out = run("Alice: /market", "click Alice 45", "look Alice", "Alice: /market back", "look Alice");
        // Both the chest at slot 45 of the market and the back subalias must open Returned items
        // with the diamonds still at slot 0.
        assertTrue(out.matches("(?s)Alice sees: Returned items\n  0: DIAMOND.*Alice sees: Returned items\n  0: DIAMOND.*"), out);

        // Full stone stacks in all 36 main slots leave a claim nowhere to go, so it is refused and
        // the diamonds stay at slot 0.
        fill(new ItemStack(Material.STONE, 64));
        out = run("click Alice 0", "Alice: /market back", "look Alice");
        assertTrue(out.contains("[Alice] [Market] Your inventory is full.\nAlice sees: Returned items\n  0: DIAMOND"), out);

        fill(null);
        // With the inventory cleared the claim succeeds; the dropbox is not enabled in this run,
        // so no jukebox shows at 46 and the dropbox command is refused.
        out = run("click Alice 0", "look Alice", "click Alice 45", "look Alice", "Alice: /market dropbox");
        assertTrue(out.contains("[Alice] [Market] You took the item back.\nAlice sees: Returned items\n  45: CHEST"), out);
        assertTrue(out.contains("Alice's inventory:\n  0: DIAMOND x3\nAlice sees: Market"), out);
        assertFalse(out.contains("46: JUKEBOX"), out);
        assertTrue(out.endsWith("[Alice] [Market] The dropbox is disabled.\n"), out);
    }

    @Test
    void claimGivesTheClickedReturnedItem() throws Exception {
        start();
        // The stone is gifted first and ends at slot 2, below the two diamonds, so clicking slot 2
        // must hand over the stone rather than the item at slot 0.
        String out = run("join Alice", "join Bob", "give Alice STONE", "Alice: /market gift Bob", "give Alice DIAMOND",
                "Alice: /market gift Bob", "give Alice DIAMOND", "Alice: /market gift Bob", "Bob: /market returned",
                "look Bob", "click Bob 2", "look Bob");
        assertTrue(out.contains("  0: DIAMOND x1\n  1: DIAMOND x1\n  2: STONE x1\n"), out);
        assertTrue(out.endsWith("Bob's inventory:\n  0: STONE x1\n"), out);
    }

    @Test
    void dropboxHoldsTheShareUntilClaimed() throws Exception {
        // With a 0.1 tax on a 120 sale the seller's share is 120 - 12 = 108; it goes to the
        // dropbox, so Alice's balance stays 0.0 until she collects it.
        start("settings.enable_dropbox=true", "settings.tax.default=0.1");
        ClickListener listener = new ClickListener();
        // The listener counts clicks from every run of this test, Bob's purchase clicks included.
        server.getPluginManager().registerEvents(listener, server.getPluginManager().getPlugin("Vault"));
        String out = run("join Alice", "join Bob", "money Bob 500", "give Alice DIAMOND 3", "Alice: /market sell 120",
                "Bob: /market", "click Bob 0", "click Bob 0", "money Alice", "look Alice", "Alice: /market dropbox", "look Alice");
        assertTrue(out.contains("Alice has 0.0"), out);
        assertTrue(out.contains("Alice sees: Crafting\nAlice's inventory:\nAlice sees: Dropbox\n  0: WRITTEN_BOOK"), out);
        assertTrue(out.contains("You got: 108"), out);
        // Slot 46 of the market opens the dropbox; clicking the book at 0 pays out 108 and leaves
        // it as a receipt in Alice's inventory.
        out = run("Alice: /market", "click Alice 46", "look Alice", "click Alice 0", "money Alice", "look Alice", "click Alice 45", "look Alice");
        assertTrue(out.startsWith("Alice sees: Dropbox\n  0: WRITTEN_BOOK"), out);
        assertTrue(out.contains("[Alice] [Market] You collected 108 $.\nAlice has 108.0\nAlice sees: Dropbox\n  45: CHEST"), out);
        assertTrue(out.contains("Alice's inventory:\n  0: WRITTEN_BOOK x1 book: Sale receipt by Market"), out);
        assertTrue(out.contains("Alice sees: Market"), out);
        // Zero means every click in this test was cancelled before this handler could run.
        assertEquals(0, listener.uncancelled);
    }

    @Test
    void searchesAndOwnListings() throws Exception {
        start();
        // The text after the amount gives the display name and the lore, split at the pipe, which
        // the name and lore searches below match.
        run("join Alice", "join Bob", "give Alice DIAMOND 1 Blue Gem|Shiny", "Alice: /market sell 100",
                "give Bob STONE 5", "Bob: /market sell 10");
        String out = run("Bob: /market search name Blue Gem", "look Bob");
        assertTrue(out.contains("[Bob] [Market] Trying to find items that have Blue Gem in their name."), out);
        assertTrue(out.contains("  0: DIAMOND x1 \"Blue Gem\"") && !out.contains("STONE x5"), out);
        out = run("Bob: /market search lore Shiny", "look Bob");
        assertTrue(out.contains("  0: DIAMOND x1 \"Blue Gem\"") && !out.contains("STONE x5"), out);
        out = run("Bob: /market search player Bob", "look Bob");
        assertTrue(out.contains("  0: STONE x5") && !out.contains("Blue Gem"), out);
        out = run("Alice: /market listing", "look Alice");
        assertTrue(out.contains("  0: DIAMOND x1 \"Blue Gem\"") && !out.contains("STONE x5"), out);
        out = run("Alice: /market search colour red", "look Alice");
        assertTrue(out.startsWith("[Alice] [Market] colour is not a search type, use one of: [PLAYER, LORE, NAME]\nAlice sees: Market"), out);
    }

    @Test
    void oldListingsExpireToTheSeller() throws Exception {
        // Alice's listing is 8 + 3 = 11 old at the check, past the limit of 5, while Bob's is only
        // 3 old and stays on sale.
        start("settings.expire=5");
        String out = run("join Alice", "join Bob", "give Alice DIAMOND 3", "Alice: /market sell 120", "wait 8",
                "give Bob STONE 5", "Bob: /market sell 10", "wait 3", "Bob: /market", "look Bob", "Alice: /market expired", "look Alice");
        assertTrue(out.contains("[Alice] [Market] Your listing was moved to your returned items."), out);
        assertFalse(out.contains("[Bob] [Market] Your listing was moved"), out);
        assertTrue(out.contains("Bob sees: Market\n  0: STONE x5") && !out.contains("  1: DIAMOND"), out);
        assertTrue(out.contains("Alice sees: Returned items\n  0: DIAMOND x3\n"), out);
    }

    @Test
    void oldReturnedItemsAreDeleted() throws Exception {
        // The diamonds are 12 + 4 = 16 old at the check, past the limit of 6, and are gone; the
        // stone, 4 old, remains at slot 0.
        start("settings.returned_items_settings.expiration.enabled=true",
                "settings.returned_items_settings.expiration.expiration_cooldown=6");
        String out = run("join Alice", "give Alice DIAMOND 3", "Alice: /market gift Alice", "wait 12",
                "give Alice STONE 5", "Alice: /market gift Alice", "wait 4", "Alice: /market returned", "look Alice");
        assertTrue(out.contains("Alice sees: Returned items\n  0: STONE x5\n  45: CHEST"), out);
    }

    @Test
    void cachedFirstPageShowsNewListings() throws Exception {
        // Bob opens the market before Alice lists, so his cached first page must still pick up her
        // listing and, after the sale, show only the chest at 45.
        start("settings.cache_market_views=true");
        String out = run("join Alice", "join Bob", "money Bob 500", "Bob: /market", "give Alice DIAMOND 3",
                "Alice: /market sell 120", "look Bob");
        assertTrue(out.contains("Bob sees: Market\n  0: DIAMOND x3"), out);
        out = run("click Bob 0", "click Bob 0", "look Bob", "Alice: /market", "look Alice");
        assertTrue(out.contains("Bob sees: Market\n  45: CHEST") && out.contains("Alice sees: Market\n  45: CHEST"), out);
    }

    /**
     * Sets slots 0 to 35 of Alice's inventory to the same item; null empties them.
     */
    private void fill(ItemStack item) {
        for (int i = 0; i < 36; i++) {
            server.getPlayerExact("Alice").getInventory().setItem(i, item);
        }
    }
}

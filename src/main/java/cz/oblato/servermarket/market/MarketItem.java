/*
 * Represents a market listing and builds, once at construction, the display copy shown in the
 * market inventory. The constructor stores the listing data and then calls
 * generateDisplayMarketItem. That method copies the item and appends the configured market lore,
 * filling in price, seller, currency, and either a named expiration stage or the hours and minutes
 * left. It then tags the copy with the listing id under table_id. For a null or air item, the
 * listing is removed by id and no display copy is made, so getMarketItem returns null. The lore
 * reflects the time left at construction and is not refreshed later.
 */
package cz.oblato.servermarket.market;

import com.cryptomorin.xseries.XMaterial;

import cz.oblato.servermarket.ServerMarket;
import cz.oblato.servermarket.api.MainAPI;
import cz.oblato.servermarket.utils.AbstractValue;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class MarketItem extends MItem{
    private static Material MATERIAL_AIR = XMaterial.AIR.parseMaterial();

    private int page;
    private long time_entered;
    private double price;
    private UUID uuid;
    private ItemStack market;
    private double appliedTax;

    public MarketItem(ItemStack item, int id, int page, long time_entered, double price, UUID uuid, double tax){
        super(item,id);
        this.page=page;
        this.time_entered=time_entered;
        this.price=price;
        this.uuid=uuid;
        this.appliedTax = tax;
        // This call must come last because the lore reads price, uuid and time_entered, which are
        // set above.
        generateDisplayMarketItem();
    }

    @SuppressWarnings("all")
    private void generateDisplayMarketItem(){
        if(this.getItem() == null || this.getItem().getType() == MATERIAL_AIR){
            ServerMarket.getMarketApi().removeFromMarket(this.getId());
            ServerMarket.getLog().info("Removed corrupted item from the market: "+ this.getItem());
            return;
        }
        // Working on a copy leaves the stored item's own lore unchanged.
        ItemStack item = new ItemStack(this.getItem());
        List<String> lore = new ArrayList<>(item.hasItemMeta() && item.getItemMeta().hasLore() ? item.getItemMeta().getLore() : new ArrayList<>());
        List<String> loreMarket = new ArrayList<>(ServerMarket.plConfig().getStringList("lang.market"));

        // Time left in milliseconds is the configured lifetime in seconds minus the elapsed time.
        // For example, expire 3600 with the item listed 600000 ms ago gives 3000000 ms. The value
        // goes negative once the lifetime has passed.
        long relativeExpirationMillis = (ServerMarket.plConfig().getLong("settings.expire") * 1000L) - (System.currentTimeMillis() - time_entered);

        if(!ServerMarket.getPlugin().getConfig().getBoolean("settings.expiration_format.exact")){
            // Picks the first boundaries key whose min-max range in seconds contains the time
            // left. Each value must be two integers joined by a hyphen, such as 1800-3600, which
            // matches 3000000 ms.
            Optional<String> expiration_stage = ServerMarket.getPlugin().getConfig().getConfigurationSection("settings.expiration_format.boundaries").getKeys(false).stream().filter(min_max -> {
                String range = ServerMarket.getPlugin().getConfig().getString("settings.expiration_format.boundaries." + min_max);
                String[] minmax = range.split("-");
                int min = Integer.valueOf(minmax[0]);
                int max = Integer.valueOf(minmax[1]);

                // Both bounds are inclusive, and integer division truncates, so 1799999 ms counts
                // as 1799 s.
                return relativeExpirationMillis/1000L >= min && relativeExpirationMillis/1000L <= max;
            }).findFirst();

            // This placeholder is shown as-is when no configured range contains the time left.
            String expiration_stage_text = "STAGE_NOT_FOUND";

            if(expiration_stage.isPresent()){
                expiration_stage_text = MainAPI.colorizeText(ServerMarket.getPlugin().getConfig().getString("lang.expiration_stages." + expiration_stage.get()));
            }

            for(int i = 0; i<loreMarket.size(); i++) {
                loreMarket.set(i, MainAPI.colorizeText(loreMarket.get(i)
                        .replace("%price%", MainAPI.formatNumber(price))
                        .replace("%seller%", Objects.toString(Bukkit.getOfflinePlayer(uuid).getName(), "Unknown"))
                        .replace("%expiration_stage%", expiration_stage_text)
                        .replace("%currency%", ServerMarket.plConfig().getString("lang.currency"))));
            }
            } else {
            // Splits the time left into whole hours and leftover minutes. For example, 3000000 ms
            // is 50 minutes, giving 0 h and 50 min, and 7500000 ms is 125 minutes, giving 2 h and
            // 5 min.
            int minutes = (int) TimeUnit.MILLISECONDS.toMinutes(relativeExpirationMillis);
            int hours = minutes / 60;
            minutes = minutes % 60;

            OfflinePlayer player = Bukkit.getOfflinePlayer(uuid);
            if(player == null){
                ServerMarket.getLog().severe("Seller with UUID " + uuid + " was not found, removing item " + getItem() + " from market.");
                ServerMarket.getMarketApi().removeFromMarket(getId());
            }

            try {
                for (int i = 0; i < loreMarket.size(); i++) {
                    loreMarket.set(i, MainAPI.colorizeText(loreMarket.get(i)
                            .replace("%price%", MainAPI.formatNumber(price))
                            .replace("%seller%", player != null ? Objects.toString(player.getName(), "Unknown") : "Unknown")
                            .replace("%h%", String.valueOf(hours))
                            .replaceAll("%min%", String.valueOf(minutes))
                            .replace("%currency%", ServerMarket.plConfig().getString("lang.currency"))));
                }
            } catch (NullPointerException e){
                e.printStackTrace();
            }
        }

        // The market lore goes after any lore the item already had.
        lore.addAll(loreMarket);
        // Items without meta get fresh meta from the item factory so the lore can still be set.
        ItemMeta im = item.hasItemMeta() ? item.getItemMeta() : Bukkit.getItemFactory().getItemMeta(item.getType());
        im.setLore(lore);
        item.setItemMeta(im);
        // Stores the listing id on the display copy under the key table_id. market stays null when
        // the method returned early above.
        this.market = AbstractValue.getInstance().setAbstractValue(item, "table_id", this.getId());
    }

    public ItemStack getMarketItem(){
        return market;
    }

    public int getPage() {
        return page;
    }

    public long getEnterTime() {
        return time_entered;
    }

    public double getPrice() {
        return price;
    }

    public UUID getSellerUUID() {
        return uuid;
    }

    public double getAppliedTax() {
        return appliedTax;
    }
}

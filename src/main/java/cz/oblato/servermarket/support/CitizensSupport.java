/*
 * Opens the market inventory when a player holding the servermarket.use permission right-clicks a
 * Citizens NPC whose id is in a shared static set. The set is kept between runs by writing it with
 * Java object serialization to npcData.yml in the plugin data folder. loadNpcList must run before
 * saveNpcList will write anything, and a missing file leaves the set as it was.
 */
package cz.oblato.servermarket.support;

import cz.oblato.servermarket.ServerMarket;
import cz.oblato.servermarket.api.MarketAPI;
import cz.oblato.servermarket.market.sorting.SortType;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashSet;
import java.util.Set;

import net.citizensnpcs.api.event.NPCRightClickEvent;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;

public class CitizensSupport implements Listener {

    /**
     * Ids of the NPCs that open the market. loadNpcList replaces the whole set object, so code
     * should read this field each time rather than keep a reference to the set.
     */
    public static Set<Integer> NPC_IDS = new HashSet<>();
    /**
     * Set once loadNpcList has run, so a list emptied by removals is saved, while one never loaded
     * (after a failed start) leaves the file alone.
     */
    private static boolean npcListLoaded = false;

    @EventHandler(ignoreCancelled = true)
    public void onRightClick(NPCRightClickEvent event) {
        int npc = event.getNPC().getId();
        Player player = event.getClicker();
        if (NPC_IDS.contains(npc) && player.hasPermission("servermarket.use")) {
            MarketAPI marketApi = ServerMarket.getMarketApi();
            // The inventory is built for page 1 with TIME_HIGHEST ordering, and the two API calls
            // after it reset the page and sort type stored for this player.
            player.openInventory(marketApi.getMarketInventory(1, SortType.TIME_HIGHEST));
            marketApi.setInitialPage(player);
            marketApi.resetSortType(player);
        }
    }

    public static void saveNpcList() {
        // A list that was never loaded writes nothing, so any existing file stays as it is.
        if (npcListLoaded) {
            try (FileOutputStream fos = new FileOutputStream(ServerMarket.getPlugin().getDataFolder() + "/npcData.yml");
                    ObjectOutputStream oos = new ObjectOutputStream(fos)) {
                // The whole set is written as one serialized object. An IOException is only
                // printed, and the set in memory is unchanged.
                oos.writeObject(NPC_IDS);
            } catch (IOException x) {
                x.printStackTrace();
            }
        }
    }

    @SuppressWarnings("unchecked")
    public static void loadNpcList() {
        // The flag is set before the file is read, so even when the file is absent or fails to
        // read, a later save writes the current set.
        npcListLoaded = true;
        if (new File(ServerMarket.getPlugin().getDataFolder() + "/npcData.yml").exists()) {
            try (FileInputStream fis = new FileInputStream(ServerMarket.getPlugin().getDataFolder() + "/npcData.yml");
                    ObjectInputStream ois = new ObjectInputStream(fis)) {
                // The set is replaced by the deserialized one. On a read or class error the
                // previous set stays in place.
                NPC_IDS = ((HashSet) ois.readObject());
            } catch (IOException | ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

}

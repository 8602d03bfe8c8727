// Stand-in for the server API's Player (not the real API): a player known to the stand-in server, online or not;
// its messages print on the server's console.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.md_5.bungee.api.chat.BaseComponent;

import org.bukkit.ChatColor;
import org.bukkit.OfflinePlayer;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.craftbukkit.v1_16_R3.CraftServer;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.metadata.MetadataValue;

public class Player implements OfflinePlayer, CommandSender {
    private final CraftServer server;
    private final String name;
    private final UUID uuid;
    private final boolean playedBefore;
    private final PlayerInventory inventory = new PlayerInventory(this);
    private final Map<String, List<MetadataValue>> metadata = new HashMap<>();
    private final Set<String> permissions = new HashSet<>();
    private InventoryView view;
    private World world = new World("world");
    private boolean online;
    private boolean op;

    public Player(CraftServer server, String name, UUID uuid, boolean playedBefore) {
        this.server = server;
        this.name = name;
        this.uuid = uuid;
        this.playedBefore = playedBefore;
    }

    public class Spigot {
        /** Prints the plain text, then each hover text in braces. */
        public void sendMessage(BaseComponent... components) {
            StringBuilder text = new StringBuilder(BaseComponent.toPlainText(components));
            for (BaseComponent component : components) {
                if (component.getHoverEvent() != null) {
                    text.append(" {").append(BaseComponent.toPlainText(component.getHoverEvent().getValue())).append('}');
                }
            }
            Player.this.sendMessage(text.toString().replace("\n", " | "));
        }
    }

    public Spigot spigot() {
        return new Spigot();
    }

    @Override
    public void sendMessage(String message) {
        if (online) {
            server.print("[" + name + "] " + ChatColor.stripColor(message));
        }
    }

    @Override
    public boolean hasPermission(String node) {
        // An op passes every node here; on the real server a node declared with default false is
        // denied to an op unless it is granted.
        return op || permissions.contains(node) || server.isDefaultPermission(node);
    }

    public void addPermission(String node) {
        permissions.add(node);
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public UUID getUniqueId() {
        return uuid;
    }

    @Override
    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    @Override
    public boolean hasPlayedBefore() {
        return playedBefore;
    }

    public boolean isOp() {
        return op;
    }

    public void setOp(boolean op) {
        this.op = op;
    }

    public World getWorld() {
        return world;
    }

    public void setWorld(World world) {
        this.world = world;
    }

    public boolean isSleeping() {
        return false;
    }

    public PlayerInventory getInventory() {
        return inventory;
    }

    /** The open view; with none open, the player's own view titled Crafting. */
    public InventoryView getOpenInventory() {
        return view != null ? view : new InventoryView(inventory, this, "Crafting");
    }

    public InventoryView openInventory(Inventory inventory) {
        // No InventoryOpenEvent, and no InventoryCloseEvent for a view already open, is called
        // here, unlike the real server.
        view = new InventoryView(inventory, this, inventory.getTitle());
        return view;
    }

    public void closeInventory() {
        view = null;
    }

    /** Nothing to resync: the stand-in has no client. */
    public void updateInventory() {
    }

    public void setMetadata(String key, MetadataValue value) {
        // Each key keeps a single value here; the real metadata store keeps one value per owning
        // plug-in, so values from different plug-ins sit side by side.
        metadata.put(key, Collections.singletonList(value));
    }

    public List<MetadataValue> getMetadata(String key) {
        return new ArrayList<>(metadata.getOrDefault(key, Collections.emptyList()));
    }

    public boolean hasMetadata(String key) {
        return metadata.containsKey(key);
    }
}

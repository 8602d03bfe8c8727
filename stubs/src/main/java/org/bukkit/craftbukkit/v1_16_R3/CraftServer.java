// Stand-in server (not the real game server): loads the plug-ins from plugins/, serves a Vault economy in memory
// and a Citizens plug-in, and lets players act from a text console, one action a line (shared/STANDIN.md).
// Each console verb is one public method here, which the tests call too.
package org.bukkit.craftbukkit.v1_16_R3;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import net.citizensnpcs.api.event.NPCRightClickEvent;
import net.milkbowl.vault.economy.Economy;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.Sign;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.SignChangeEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemFactory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.BookMeta;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

public class CraftServer implements Server {
    private final File folder;
    private final PrintStream out;
    private final PluginManager pluginManager = new PluginManager();
    private final ServicesManager servicesManager = new ServicesManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final ItemFactory itemFactory = new ItemFactory();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final Set<String> defaultPermissions = new HashSet<>();
    private final Map<UUID, Player> players = new LinkedHashMap<>();
    private final Map<UUID, Double> balances = new HashMap<>();
    private final Map<String, Block> signs = new HashMap<>();

    /** A server in the working folder; messages and log lines print on out. */
    public CraftServer(File folder, PrintStream out) throws IOException {
        this.folder = folder;
        this.out = out;
        Bukkit.setServer(this);
        File cache = new File(folder, "usercache.txt");
        if (cache.exists()) {
            for (String line : Files.readAllLines(cache.toPath(), StandardCharsets.UTF_8)) {
                String[] parts = line.split(" ", 2);
                players.put(UUID.fromString(parts[0]), new Player(this, parts[1], UUID.fromString(parts[0]), true));
            }
        }
        servicesManager.register(Economy.class, new Economy() {
            @Override
            public boolean has(OfflinePlayer player, double amount) {
                return balances.getOrDefault(player.getUniqueId(), 0D) >= amount;
            }

            @Override
            public void withdrawPlayer(OfflinePlayer player, double amount) {
                // There is no funds check here, so a balance can drop below zero; Vault's own
                // Economy methods return an EconomyResponse, which these do not.
                balances.merge(player.getUniqueId(), -amount, Double::sum);
            }

            @Override
            public void depositPlayer(OfflinePlayer player, double amount) {
                balances.merge(player.getUniqueId(), amount, Double::sum);
            }
        });
        // Vault and Citizens are empty plug-ins built in here and enabled at once, so depend
        // checks find them; on a real server each comes from its own jar.
        for (String name : Arrays.asList("Vault", "Citizens")) {
            JavaPlugin plugin = new JavaPlugin() {
            };
            plugin.init(name, new File(folder, "plugins/" + name), null, logger(name));
            pluginManager.addPlugin(plugin);
            pluginManager.enablePlugin(plugin);
        }
    }

    public static void main(String[] args) throws IOException {
        CraftServer server = new CraftServer(new File("."), System.out);
        File[] jars = new File("plugins").listFiles((dir, name) -> name.endsWith(".jar"));
        for (File jar : jars == null ? new File[0] : jars) {
            server.loadPlugin(jar);
        }
        server.enablePlugins();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null && server.console(line)) {
            // one action a line
        }
        server.stop();
    }

    /** Runs one console line; false after stop. */
    public boolean console(String line) {
        try {
            return action(line);
        } catch (RuntimeException e) {
            print("Could not run \"" + line + "\": " + e);
            return true;
        }
    }

    private boolean action(String line) {
        String[] words = line.trim().split(" +");
        String rest = words.length > 2 ? line.trim().split(" +", 3)[2] : "";
        if (line.trim().isEmpty() || line.trim().startsWith("#")) {
            return true;
        }
        if (words[0].endsWith(":") && words.length > 1 && words[1].startsWith("/")) {
            command(words[0].substring(0, words[0].length() - 1), line.trim().split(" +", 2)[1]);
            return true;
        }
        switch (words[0]) {
            case "join": join(words[1]); break;
            case "quit": quit(words[1]); break;
            case "op": op(words[1]); break;
            case "perm": perm(words[1], words[2]); break;
            case "world": world(words[1], words[2]); break;
            case "money": money(words[1], words.length > 2 ? Double.valueOf(words[2]) : null); break;
            case "give": give(words[1], rest); break;
            case "click": click(words[1], Integer.parseInt(words[2]), words.length > 3 && words[3].equals("shift")); break;
            case "look": look(words[1]); break;
            case "sign": sign(words[1], rest.isEmpty() ? new String[0] : rest.split("\\|", -1)); break;
            case "use": use(words[1]); break;
            case "npc": npc(words[1], Integer.parseInt(words[2])); break;
            case "wait": wait(Double.parseDouble(words[1])); break;
            case "stop": return false;
            default: print("Unknown action: " + line);
        }
        return true;
    }

    /** Loads a plug-in from its jar (or classes folder) in a class loader of its own. */
    public Plugin loadPlugin(File file) throws IOException {
        URLClassLoader loader = new URLClassLoader(new URL[] {file.toURI().toURL()}, getClass().getClassLoader());
        Map<String, Object> description;
        try (InputStream in = loader.findResource("plugin.yml").openStream()) {
            description = new Yaml().load(in);
        }
        String name = String.valueOf(description.get("name"));
        // A dependency counts only if its plug-in was loaded earlier. The real server sorts
        // loading by depend entries, while here main takes jars in listFiles order, which is
        // unspecified.
        for (String depend : list(description.get("depend"))) {
            if (pluginManager.getPlugin(depend) == null) {
                print("[SEVERE] Could not load " + name + ": it depends on " + depend);
                return null;
            }
        }
        JavaPlugin plugin;
        try {
            plugin = (JavaPlugin) Class.forName(String.valueOf(description.get("main")), true, loader).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IOException("Could not load " + name, e);
        }
        plugin.init(name, new File(folder, "plugins/" + name), loader, logger(name));
        Map<String, Map<String, Object>> commandList = map(description.get("commands"));
        commandList.forEach((command, values) -> {
            PluginCommand pluginCommand = new PluginCommand(command, list(map(values).get("aliases")), plugin);
            commands.put(command.toLowerCase(), pluginCommand);
            pluginCommand.getAliases().forEach(alias -> commands.put(alias.toLowerCase(), pluginCommand));
        });
        map(description.get("permissions")).forEach((node, values) -> {
            // Only a default of true is kept; defaults such as op, not op or false are not read,
            // though Player.hasPermission lets an op pass any node.
            if ("true".equals(String.valueOf(map(values).get("default")))) {
                defaultPermissions.add(node);
            }
        });
        pluginManager.addPlugin(plugin);
        return plugin;
    }

    /** Enables the loaded plug-ins; one whose onEnable fails stays disabled. */
    public void enablePlugins() {
        for (Plugin plugin : pluginManager.getPlugins()) {
            if (!plugin.isEnabled()) {
                print("[INFO] Enabling " + plugin.getName());
                try {
                    pluginManager.enablePlugin(plugin);
                } catch (Throwable t) {
                    plugin.getLogger().log(Level.SEVERE, "Error occurred while enabling " + plugin.getName(), t);
                    disable(plugin);
                }
            }
        }
    }

    /** Disables the plug-ins (onDisable runs) and stops. */
    public void stop() {
        List<Plugin> plugins = pluginManager.getPlugins();
        Collections.reverse(plugins);
        plugins.forEach(this::disable);
        print("Server stopped.");
    }

    private void disable(Plugin plugin) {
        try {
            pluginManager.disablePlugin(plugin);
        } catch (Throwable t) {
            plugin.getLogger().log(Level.SEVERE, "Error occurred while disabling " + plugin.getName(), t);
        }
    }

    public void join(String name) {
        scheduler.runDueTasks();
        Player player = getPlayerExact(name);
        if (player == null) {
            UUID uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
            player = new Player(this, name, uuid, true);
            players.put(uuid, player);
            try {
                // Known players go to a plain usercache.txt of UUID and name lines, where the real
                // server keeps usercache.json.
                Files.write(new File(folder, "usercache.txt").toPath(), players.values().stream()
                        .map(p -> p.getUniqueId() + " " + p.getName()).collect(Collectors.toList()), StandardCharsets.UTF_8);
            } catch (IOException e) {
                print("[SEVERE] Could not save usercache.txt: " + e);
            }
        }
        // No PlayerJoinEvent is called here, unlike the real server.
        player.setOnline(true);
        print(name + " joined the game");
    }

    public void quit(String name) {
        scheduler.runDueTasks();
        Player player = online(name);
        // Closing fires no InventoryCloseEvent and no PlayerQuitEvent is called here, unlike the
        // real server.
        player.closeInventory();
        player.setOnline(false);
        print(name + " left the game");
    }

    public void op(String name) {
        online(name).setOp(true);
    }

    public void perm(String name, String node) {
        online(name).addPermission(node);
    }

    public void world(String name, String world) {
        online(name).setWorld(new World(world));
    }

    /** Sets the balance when amount is not null; prints it. */
    public double money(String name, Double amount) {
        UUID uuid = getPlayerExact(name).getUniqueId();
        if (amount != null) {
            balances.put(uuid, amount);
        }
        double balance = balances.getOrDefault(uuid, 0D);
        print(name + " has " + balance);
        return balance;
    }

    /** "MATERIAL [AMOUNT] [DISPLAY NAME[|LORE LINE]...]": adds the stack to the player's first free slot. */
    public void give(String name, String item) {
        scheduler.runDueTasks();
        Matcher words = Pattern.compile("(\\S+)(?: +(\\d+))?(?: +(.+))?").matcher(item.trim());
        words.matches();
        ItemStack stack = new ItemStack(Material.valueOf(words.group(1).toUpperCase()),
                words.group(2) == null ? 1 : Integer.parseInt(words.group(2)));
        if (words.group(3) != null) {
            List<String> lines = new ArrayList<>();
            for (String part : words.group(3).split("\\|")) {
                lines.add(ChatColor.translateAlternateColorCodes('&', part));
            }
            ItemMeta meta = stack.getItemMeta();
            meta.setDisplayName(lines.remove(0));
            meta.setLore(lines);
            stack.setItemMeta(meta);
        }
        online(name).getInventory().addItem(stack);
    }

    /** The player types a command line such as "/market sell 100". */
    public void command(String name, String line) {
        scheduler.runDueTasks();
        Player player = online(name);
        String[] words = line.replaceFirst("^/", "").trim().split(" +");
        PluginCommand command = commands.get(words[0].toLowerCase());
        // A command whose executor was never set counts as unknown here, while in the real API a
        // PluginCommand starts with its plug-in as executor.
        if (command == null || !command.getPlugin().isEnabled() || command.getExecutor() == null) {
            player.sendMessage("Unknown command. Type \"/help\" for help.");
            return;
        }
        try {
            // The result of onCommand is ignored and no command permission is tested; the real
            // server checks the permission first and sends the usage text, if one is set, when
            // onCommand returns false.
            command.getExecutor().onCommand(player, command, words[0], Arrays.copyOfRange(words, 1, words.length));
        } catch (Throwable t) {
            player.sendMessage("An internal error occurred while attempting to perform this command");
            command.getPlugin().getLogger().log(Level.SEVERE, "Exception in command " + line, t);
        }
    }

    /** A click on a raw slot of the open view; no item moves. */
    public void click(String name, int rawSlot, boolean shift) {
        scheduler.runDueTasks();
        pluginManager.callEvent(new InventoryClickEvent(online(name).getOpenInventory(), rawSlot, shift));
    }

    /** Prints the open view's title and its non-empty slots, then the player's own inventory. */
    public void look(String name) {
        scheduler.runDueTasks();
        Player player = online(name);
        InventoryView view = player.getOpenInventory();
        print(name + " sees: " + ChatColor.stripColor(view.getTitle()));
        if (view.getTopInventory() != player.getInventory()) {
            describe(view.getTopInventory());
        }
        print(name + "'s inventory:");
        describe(player.getInventory());
    }

    private void describe(Inventory inventory) {
        for (int slot = 0; slot < inventory.getSize(); slot++) {
            ItemStack item = inventory.getItem(slot);
            if (item == null) {
                continue;
            }
            StringBuilder line = new StringBuilder("  " + slot + ": " + item.getType() + " x" + item.getAmount());
            ItemMeta meta = item.getItemMeta();
            if (item.hasItemMeta() && meta.hasDisplayName()) {
                line.append(" \"").append(meta.getDisplayName()).append('"');
            }
            if (item.hasItemMeta() && meta.hasLore()) {
                line.append(" lore: ").append(String.join(" | ", meta.getLore()));
            }
            if (meta instanceof BookMeta) {
                BookMeta book = (BookMeta) meta;
                line.append(" book: ").append(book.getTitle()).append(" by ").append(book.getAuthor())
                        .append(" pages: ").append(String.join(" | ", book.getPages()));
            }
            print(ChatColor.stripColor(line.toString().replace("\n", " / ")));
        }
    }

    /** The player writes a sign; prints the lines it ends with, or that it was cancelled. */
    public void sign(String name, String[] lines) {
        scheduler.runDueTasks();
        Sign sign = new Sign();
        Block block = new Block(sign);
        SignChangeEvent event = new SignChangeEvent(block, online(name), Arrays.copyOf(lines, 4));
        for (int i = 0; i < 4; i++) {
            event.setLine(i, event.getLine(i) == null ? "" : event.getLine(i));
        }
        pluginManager.callEvent(event);
        signs.put(name, block);
        if (event.isCancelled()) {
            print("Sign cancelled");
            return;
        }
        for (int i = 0; i < 4; i++) {
            sign.setLine(i, event.getLine(i));
        }
        print("Sign: " + ChatColor.stripColor(String.join("|", event.getLines())));
    }

    /** The player right-clicks the last sign they wrote. */
    public void use(String name) {
        scheduler.runDueTasks();
        Block block = signs.get(name);
        if (block == null) {
            print(name + " has no sign");
            return;
        }
        pluginManager.callEvent(new PlayerInteractEvent(online(name), Action.RIGHT_CLICK_BLOCK, block));
    }

    /** The player right-clicks the Citizens NPC with that id. */
    public void npc(String name, int id) {
        scheduler.runDueTasks();
        pluginManager.callEvent(new NPCRightClickEvent(() -> id, online(name)));
    }

    /** Lets scheduled tasks run for that many seconds. */
    public void wait(double seconds) {
        long end = System.currentTimeMillis() + (long) (seconds * 1000);
        do {
            // Tasks run only when this loop or a console action calls runDueTasks, on the caller's
            // thread; the real server ticks twenty times a second on its main thread.
            scheduler.runDueTasks();
            try {
                Thread.sleep(Math.max(0, Math.min(50, end - System.currentTimeMillis())));
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        } while (System.currentTimeMillis() < end);
        scheduler.runDueTasks();
    }

    public synchronized void print(String line) {
        out.println(line);
        out.flush();
    }

    private Player online(String name) {
        Player player = getPlayerExact(name);
        if (player == null || !player.isOnline()) {
            throw new IllegalArgumentException(name + " is not online");
        }
        return player;
    }

    private Logger logger(String name) {
        Logger logger = Logger.getLogger(name);
        logger.setUseParentHandlers(false);
        for (Handler handler : logger.getHandlers()) {
            logger.removeHandler(handler);
        }
        logger.addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                print("[" + record.getLevel() + "] [" + name + "] " + record.getMessage()
                        + (record.getThrown() == null ? "" : ": " + record.getThrown()));
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
        return logger;
    }

    private static List<String> list(Object value) {
        if (value == null) {
            return new ArrayList<>();
        }
        return value instanceof List ? ((List<?>) value).stream().map(String::valueOf).collect(Collectors.toList())
                : new ArrayList<>(Collections.singletonList(String.valueOf(value)));
    }

    @SuppressWarnings("unchecked")
    private static <V> Map<String, V> map(Object value) {
        return value instanceof Map ? (Map<String, V>) value : new LinkedHashMap<>();
    }

    public boolean isDefaultPermission(String node) {
        return defaultPermissions.contains(node);
    }

    public Player getPlayerExact(String name) {
        // Offline players match too, where the real getPlayerExact returns only online players;
        // the first case-insensitive name match wins.
        return players.values().stream().filter(p -> p.getName().equalsIgnoreCase(name)).findFirst().orElse(null);
    }

    @Override
    public String getVersion() {
        // A fixed text here; the real server builds it from its build name and game version.
        return "StandIn (MC: 1.16.5)";
    }

    @Override
    public PluginManager getPluginManager() {
        return pluginManager;
    }

    @Override
    public ServicesManager getServicesManager() {
        return servicesManager;
    }

    @Override
    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    @Override
    public PluginCommand getPluginCommand(String name) {
        return commands.get(name.toLowerCase());
    }

    @Override
    public Collection<Player> getOnlinePlayers() {
        // A new list each call, where the real server returns an unmodifiable view of its online
        // players.
        return players.values().stream().filter(Player::isOnline).collect(Collectors.toList());
    }

    @Override
    public Player getPlayer(UUID uuid) {
        Player player = players.get(uuid);
        return player != null && player.isOnline() ? player : null;
    }

    @Override
    public OfflinePlayer getOfflinePlayer(UUID uuid) {
        Player player = players.get(uuid);
        return player != null ? player : new Player(this, null, uuid, false);
    }

    @Override
    public OfflinePlayer getOfflinePlayer(String name) {
        Player player = getPlayerExact(name);
        return player != null ? player
                : new Player(this, name, UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), false);
    }

    @Override
    public Inventory createInventory(InventoryHolder holder, int size, String title) {
        // No size check here; the real server rejects a size that is not a multiple of 9 from 9 to
        // 54.
        return new Inventory(holder, size, title);
    }

    @Override
    public ItemFactory getItemFactory() {
        return itemFactory;
    }
}

/*
 * Lets holders of servermarket.admin page through the sales log: an optional page number is
 * parsed, ten rows are read newest first from the log table, and each row becomes one chat line of
 * date, seller, buyer, price and tax with the sold item appended as a hover component. Other
 * players get no reply and console senders are ignored.
 */
package cz.oblato.servermarket.commands;

import cz.oblato.servermarket.Database;
import cz.oblato.servermarket.ServerMarket;
import cz.oblato.servermarket.api.MainAPI;
import cz.oblato.servermarket.api.MarketAPI;
import cz.oblato.servermarket.utils.DbUtils;

import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.UUID;

import net.md_5.bungee.api.chat.ComponentBuilder;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Admin command that shows the sales log, newest first, ten sales a page.
 */
public class LogCommand implements CommandInterface {
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (sender instanceof Player) {
            Player p = (Player) sender;
            if (!p.hasPermission("servermarket.admin")) {
                return true;
            }
            // Without a page argument page 1 is shown; a non-number stops with an error message.
            int page = 1;
            if (args.length >= 2) {
                try {
                    page = Integer.parseInt(args[1]);
                } catch (NumberFormatException error) {
                    MainAPI.sendMessage(args[1] + " is not a number!", p);
                    return true;
                }
            }
            PreparedStatement ps = null;
            ResultSet rs = null;
            try {
                ps = Database.getConnection().prepareStatement("SELECT * FROM " + MarketAPI.db.getLogTable() + " ORDER BY id DESC LIMIT ?, ?");
                // The offset is (page - 1) * 10, so page 3 skips the 20 newest rows and shows rows
                // 21 to 30; a page past the end prints only the header.
                ps.setInt(1, (page - 1) * 10);
                ps.setInt(2, 10);
                rs = ps.executeQuery();
                MainAPI.sendMessage("&6Sales log, page " + page + ":", p);
                while (rs.next()) {
                    // seller and buyer hold UUID strings, turned back into the players' names.
                    String seller = Bukkit.getOfflinePlayer(UUID.fromString(rs.getString("seller"))).getName();
                    String buyer = Bukkit.getOfflinePlayer(UUID.fromString(rs.getString("buyer"))).getName();
                    String text = "&7" + rs.getString("date") + " &f" + seller + " &7-> &f" + buyer
                            + " &7price &a" + MainAPI.formatNumber(rs.getDouble("price"))
                            + " &7tax &a" + MainAPI.formatNumber(rs.getDouble("tax")) + " &f";
                    // The colour codes are converted to components first so the item component can
                    // follow them in one message.
                    p.spigot().sendMessage(new ComponentBuilder("")
                            .append(TextComponent.fromLegacyText(MainAPI.colorizeText(text)))
                            .append(ServerMarket.getItemChatApi().getItemChatComponent(MainAPI.fromBase64(rs.getString("item"))))
                            .create());
                }
            } catch (SQLException | IOException e) {
                // A database or decoding failure is only printed to the console; lines already
                // sent stay in the player's chat.
                e.printStackTrace();
            } finally {
                // Closed even after an exception, result set before statement.
                DbUtils.closeQuietly(rs);
                DbUtils.closeQuietly(ps);
            }
        }
        return true;
    }
}

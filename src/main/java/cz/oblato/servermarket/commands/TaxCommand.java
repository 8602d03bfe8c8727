/*
 * Lets admins view or withdraw the pooled tax money kept in the tax.money variable, which
 * MarketClick increases after purchases. Senders without servermarket.admin, and non-player
 * senders, get no reply. The feature must be switched on in settings.collect_taxmoney. With
 * exactly two arguments the second is an amount to withdraw. Any other argument count only reports
 * the total.
 */
package cz.oblato.servermarket.commands;

import cz.oblato.servermarket.ServerMarket;
import cz.oblato.servermarket.api.MainAPI;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class TaxCommand implements CommandInterface {
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if(sender instanceof Player) {
            Player p = (Player) sender;
            if (!p.hasPermission("servermarket.admin")) {
                return true;
            }
            // A missing key counts as disabled, just like false.
            if(!ServerMarket.plConfig().contains("settings.collect_taxmoney") || !ServerMarket.plConfig().getBoolean("settings.collect_taxmoney")){
                MainAPI.sendMessage("Tax money collection feature is &cdisabled&f, enable it in config under &asettings.collect_taxmoney", p);
                return true;
            }
            if(args.length == 2){
                double toWithdraw = 0;
                try{
                    toWithdraw = Double.parseDouble(args[1]);
                } catch(NumberFormatException error){
                    MainAPI.sendMessage(args[1] + " is not a number!",p);
                    return true;
                }
                // The amount is compared with the pool, e.g. pool 100 with request 30 pays out 30
                // and leaves 70, while a request of 150 is refused.
                double actualTotal = (double) MainAPI.getVariable("tax.money");
                if(toWithdraw > actualTotal){
                    MainAPI.sendMessage(toWithdraw + " is too much. Actual total tax money is &a"+actualTotal,p);
                    return true;
                }
                double newTotal = actualTotal - toWithdraw;
                // The player is paid first and the stored pool is lowered afterwards.
                ServerMarket.economy.depositPlayer(p, toWithdraw);
                MainAPI.setVariable("tax.money", newTotal);
                MainAPI.sendMessage("You have withdrawn &a"+MainAPI.formatNumber(toWithdraw)+" &ffrom tax money.",p);
            } else{
                double total = (double) MainAPI.getVariable("tax.money");
                MainAPI.sendMessage("Total money collected from transaction taxes &a"+MainAPI.formatNumber(total)+" "+ServerMarket.plConfig().getString("lang.currency"),p);
            }
        }
        return true;
    }
}

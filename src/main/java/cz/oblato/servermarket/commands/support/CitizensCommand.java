/*
 * Admin subcommand that shows or edits CitizensSupport.NPC_IDS. "list" prints each registered id.
 * "add" or another action word followed by a numeric id changes the set. Any other shape prints
 * the usage line. Senders without servermarket.admin get no reply.
 */
package cz.oblato.servermarket.commands.support;

import cz.oblato.servermarket.api.MainAPI;
import cz.oblato.servermarket.commands.CommandInterface;
import cz.oblato.servermarket.support.CitizensSupport;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;

public class CitizensCommand implements CommandInterface {
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if(sender.hasPermission("servermarket.admin")){
            // "list" is accepted only with exactly two arguments. "list" with an id falls to the
            // branch below.
            if(args.length == 2 && args[1].equalsIgnoreCase("list")){
                MainAPI.sendMessage("&6Registered NPC id's:",sender);
                CitizensSupport.NPC_IDS.forEach(id ->
                        MainAPI.sendMessage("  NPCID: &a"+id,sender));
                return true;
            } else if(args.length == 3){

                String action = args[1];
                int id = 0;
                try{
                    // A non-numeric id stops here, before the set is touched.
                    id = Integer.valueOf(args[2]);
                } catch(NumberFormatException error){
                    MainAPI.sendMessage("&6Please put a valid number for NPC id.", sender);
                    return true;
                }
                if(action.equalsIgnoreCase("add")){
                    CitizensSupport.NPC_IDS.add(id);
                    MainAPI.sendMessage("&aAdded NPC with id "+id+" to the list.",sender);
                } else{
                    CitizensSupport.NPC_IDS.remove(id);
                    MainAPI.sendMessage("&cRemoved NPC with id "+id+" from the list.",sender);
                }
            } else{
                MainAPI.sendMessage("&fUsage - &c/market npc <add|remove|list> [npc_id]",sender);
            }
        }

        // Always returns true, so the command framework never shows its own usage text.
        return true;
    }
}

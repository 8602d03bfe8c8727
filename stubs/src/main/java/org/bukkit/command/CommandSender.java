// Stand-in for the server API's CommandSender (not the real API).
package org.bukkit.command;

public interface CommandSender {
    void sendMessage(String message);

    boolean hasPermission(String name);
}

// Stand-in for the Bukkit API: only what the plug-ins call.
package org.bukkit.command;

public interface CommandSender {
    void sendMessage(String message);

    default boolean hasPermission(String permission) {
        return true;
    }
}

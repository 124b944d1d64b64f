// Stand-in for the Bukkit API: only what the plug-ins call.
package org.bukkit;

public enum ChatColor {
    RED;

    @Override
    public String toString() {
        return "§c";
    }
}

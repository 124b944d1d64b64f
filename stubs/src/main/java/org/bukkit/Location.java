// Stand-in for the Bukkit API: only what the plug-ins call.
package org.bukkit;

/**
 * Coordinates are integers only; Bukkit's Location holds doubles plus yaw and pitch.
 */
public record Location(World world, int x, int y, int z) {
    public World getWorld() {
        return world;
    }
}

// Stand-in for the Bukkit API: only what the plug-ins call.
package org.bukkit.entity;

import org.bukkit.World;

public class Entity {
    private final World world;

    public Entity(World world) {
        this.world = world;
    }

    public World getWorld() {
        return world;
    }
}

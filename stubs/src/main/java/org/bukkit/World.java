// Stand-in for the Bukkit API: only what the plug-ins call.
package org.bukkit;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.block.Block;

public class World {
    private final String name;
    private final Map<Location, Block> blocks = new HashMap<>();

    World(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /** A block never set is AIR with data 0. */
    public Block getBlockAt(Location location) {
        return blocks.computeIfAbsent(location, Block::new);
    }
}

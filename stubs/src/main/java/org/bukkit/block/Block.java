// Stand-in for the Bukkit API: only what the plug-ins call.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;

/**
 * A plain field-backed class here, whereas Bukkit's Block is an interface.
 */
public class Block {
    private final Location location;
    Material type = Material.AIR;
    byte data;

    public Block(Location location) {
        this.location = location;
    }

    public Material getType() {
        return type;
    }

    public void setType(Material type) {
        this.type = type;
        this.data = 0;
    }

    public byte getData() {
        return data;
    }

    public void setData(byte data) {
        this.data = data;
    }

    public Location getLocation() {
        return location;
    }

    public World getWorld() {
        return location.getWorld();
    }

    public BlockState getState() {
        return new BlockState(this);
    }
}

// Stand-in for the Bukkit API: only what the plug-ins call.
package org.bukkit.block;

import org.bukkit.Material;
import org.bukkit.material.MaterialData;

/** A snapshot of a block's type and data, apart from the block until update(). */
public class BlockState {
    private final Block block;
    private MaterialData data;

    BlockState(Block block) {
        this.block = block;
        this.data = new MaterialData(block.type, block.data);
    }

    public Material getType() {
        return data.type();
    }

    public MaterialData getData() {
        return data;
    }

    public void setData(MaterialData data) {
        this.data = data;
    }

    /**
     * This always writes. Bukkit's unforced update() skips a block whose type has changed and
     * returns false.
     */
    public boolean update() {
        block.type = data.type();
        block.data = data.data();
        return true;
    }
}

// Stand-in for the Bukkit API: only what the plug-ins call.
package org.bukkit.event.block;

import org.bukkit.block.Block;

/**
 * This event is not Cancellable here, unlike Bukkit's BlockBurnEvent.
 */
public class BlockBurnEvent {
    private final Block block;

    public BlockBurnEvent(Block block) {
        this.block = block;
    }

    public Block getBlock() {
        return block;
    }
}

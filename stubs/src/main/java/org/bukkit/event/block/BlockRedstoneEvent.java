// Stand-in for the Paper server API, written from the calls the BelroLix plugin makes.
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.event.Event;

/**
 * A block's redstone current changes; a handler may set the new current.
 */
public class BlockRedstoneEvent extends Event {

    private final Block block;
    private final int oldCurrent;
    private int newCurrent;

    public BlockRedstoneEvent(Block block, int oldCurrent, int newCurrent) {
        this.block = block;
        this.oldCurrent = oldCurrent;
        this.newCurrent = newCurrent;
    }

    public Block getBlock() { return block; }
    public int getOldCurrent() { return oldCurrent; }
    public int getNewCurrent() { return newCurrent; }
    public void setNewCurrent(int current) { newCurrent = current; }
}

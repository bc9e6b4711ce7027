// Stand-in for the Paper server API, written from the calls the BelroLix plugin makes.
package org.bukkit.block;

/**
 * The state of a block.
 */
public class BlockState {

    private final Block block;

    public BlockState(Block block) {
        this.block = block;
    }

    public Block getBlock() { return block; }
}

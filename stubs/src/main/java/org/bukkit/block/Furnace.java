// Stand-in for the Paper server API, written from the calls the BelroLix plugin makes.
package org.bukkit.block;

/**
 * The state of a furnace block.
 */
public class Furnace extends Container {

    public Furnace(Block block) {
        super(block, 3);
    }
}

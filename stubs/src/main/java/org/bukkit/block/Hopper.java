// Stand-in for the Paper server API, written from the calls the BelroLix plugin makes.
package org.bukkit.block;

/**
 * The state of a hopper block.
 */
public class Hopper extends Container {

    public Hopper(Block block) {
        super(block, 5);
    }
}

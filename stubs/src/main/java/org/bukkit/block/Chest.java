// Stand-in for the Paper server API, written from the calls the BelroLix plugin makes.
package org.bukkit.block;

/**
 * The state of a chest block.
 */
public class Chest extends Container {

    public Chest(Block block) {
        super(block, 27);
    }
}

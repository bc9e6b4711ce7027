// Stand-in for the Paper server API, written from the calls the BelroLix plugin makes.
package org.bukkit.block;

/**
 * The state of a dispenser block.
 */
public class Dispenser extends Container {

    public Dispenser(Block block) {
        super(block, 9);
    }
}

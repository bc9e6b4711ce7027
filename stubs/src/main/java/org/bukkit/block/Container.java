// Stand-in for the Paper server API, written from the calls the BelroLix plugin makes.
package org.bukkit.block;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

/**
 * The state of a block that holds items.
 */
public class Container extends BlockState implements InventoryHolder {

    private final Inventory inventory;

    public Container(Block block, int size) {
        super(block);
        inventory = new Inventory(this, size, block.getType().name());
    }

    public Inventory getInventory() { return inventory; }
}

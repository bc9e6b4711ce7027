// Stand-in for the Paper server API, written from the calls the BelroLix plugin makes.
package org.bukkit.event.inventory;

import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.inventory.Inventory;

/**
 * An item moving out of a source inventory, such as a hopper's; cancelled, it stays.
 */
public class InventoryMoveItemEvent extends Event implements Cancellable {

    private final Inventory source;

    public InventoryMoveItemEvent(Inventory source) {
        this.source = source;
    }

    public Inventory getSource() { return source; }
}

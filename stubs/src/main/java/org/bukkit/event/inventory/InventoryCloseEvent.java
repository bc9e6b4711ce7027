// Stand-in for the Paper server API, written from the calls the BelroLix plugin makes.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.Event;
import org.bukkit.inventory.InventoryView;

/**
 * A player's inventory view is closed.
 */
public class InventoryCloseEvent extends Event {

    private final InventoryView view;

    public InventoryCloseEvent(InventoryView view) {
        this.view = view;
    }

    public HumanEntity getPlayer() { return view.getPlayer(); }
}

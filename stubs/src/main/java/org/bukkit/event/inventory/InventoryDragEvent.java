// Stand-in for the Paper server API, written from the calls the BelroLix plugin makes.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.inventory.InventoryView;

/**
 * Items dragged across an open view; cancelled, nothing moves.
 */
public class InventoryDragEvent extends Event implements Cancellable {

    private final InventoryView view;

    public InventoryDragEvent(InventoryView view) {
        this.view = view;
    }

    public InventoryView getView() { return view; }
    public HumanEntity getWhoClicked() { return view.getPlayer(); }
}

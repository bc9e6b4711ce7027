// Stand-in for the Paper server API, written from the calls the BelroLix plugin makes.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;

/**
 * A click on a slot of an open view, by raw slot: the top inventory's slots come first.
 */
public class InventoryClickEvent extends Event implements Cancellable {

    private final InventoryView view;
    private final int rawSlot;

    public InventoryClickEvent(InventoryView view, int rawSlot) {
        this.view = view;
        this.rawSlot = rawSlot;
    }

    public InventoryView getView() { return view; }
    public int getRawSlot() { return rawSlot; }
    public HumanEntity getWhoClicked() { return view.getPlayer(); }

    /** The top inventory for its slots, the clicker's own below them. */
    public Inventory getClickedInventory() {
        return rawSlot < view.getTopInventory().getSize() ? view.getTopInventory() : view.getBottomInventory();
    }
}

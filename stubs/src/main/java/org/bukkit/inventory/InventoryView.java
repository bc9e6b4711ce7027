// Stand-in for the Paper server API, written from the calls the BelroLix plugin makes.
package org.bukkit.inventory;

import org.bukkit.entity.HumanEntity;

/**
 * What a human sees while an inventory is open: that inventory on top, its own below.
 */
public class InventoryView {

    private final HumanEntity player;
    private final Inventory top;

    public InventoryView(HumanEntity player, Inventory top) {
        this.player = player;
        this.top = top;
    }

    public HumanEntity getPlayer() { return player; }
    public Inventory getTopInventory() { return top; }
    public Inventory getBottomInventory() { return player.getInventory(); }
}

// Stand-in for the Paper server API, written from the calls the BelroLix plugin makes.
package org.bukkit.inventory;

/**
 * Something that owns an inventory, such as a hopper.
 */
public interface InventoryHolder {
}

// Stand-in for the Paper server API, written from the calls the BelroLix plugin makes.
package org.bukkit.inventory;

import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * An amount of one material, with its meta.
 */
public class ItemStack {

    private final Material type;
    private final int amount;
    private ItemMeta meta = new ItemMeta();

    public ItemStack(Material type) {
        this(type, 1);
    }

    public ItemStack(Material type, int amount) {
        this.type = type;
        this.amount = amount;
    }

    public Material getType() { return type; }
    public int getAmount() { return amount; }
    /** A copy: changes show only once it is set back. */
    public ItemMeta getItemMeta() { return meta.clone(); }
    public void setItemMeta(ItemMeta newMeta) { meta = newMeta.clone(); }
}

// Stand-in for the Paper server API, written from the calls the BelroLix plugin makes.
package org.bukkit.inventory;

import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * A stack of one material, with its meta.
 */
public class ItemStack {

    private final Material type;
    private ItemMeta meta = new ItemMeta();

    public ItemStack(Material type) {
        this.type = type;
    }

    public Material getType() { return type; }
    /** A copy: changes show only once it is set back. */
    public ItemMeta getItemMeta() { return meta.clone(); }
    public void setItemMeta(ItemMeta newMeta) { meta = newMeta.clone(); }
}

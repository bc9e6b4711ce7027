// Stand-in for the Paper server API, written from the calls the BelroLix plugin makes.
package org.bukkit.entity;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;

/**
 * A dropped item lying in the world.
 */
public class Item extends Entity {

    private ItemStack itemStack = new ItemStack(Material.AIR);

    public Item(EntityType type) {
        super(type);
    }

    public ItemStack getItemStack() { return itemStack; }
    public void setItemStack(ItemStack stack) { itemStack = stack; }
}

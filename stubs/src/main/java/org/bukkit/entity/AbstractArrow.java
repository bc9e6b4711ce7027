// Stand-in for the Paper server API, written from the calls the BelroLix plugin makes.
package org.bukkit.entity;

import org.bukkit.Material;

/**
 * An arrow or trident; it is stuck when it stands in a block that is not air.
 */
public class AbstractArrow extends Entity {

    public AbstractArrow(EntityType type) {
        super(type);
    }

    public boolean isInBlock() {
        return getLocation().getBlock().getType() != Material.AIR;
    }
}

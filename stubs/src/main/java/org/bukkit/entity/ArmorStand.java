// Stand-in for the Paper server API, written from the calls the BelroLix plugin makes.
package org.bukkit.entity;

/**
 * An armor stand.
 */
public class ArmorStand extends LivingEntity {

    public ArmorStand(EntityType type) {
        super(type);
    }
}

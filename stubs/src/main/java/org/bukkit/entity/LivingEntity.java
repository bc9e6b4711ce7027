// Stand-in for the Paper server API, written from the calls the BelroLix plugin makes.
package org.bukkit.entity;

/**
 * An entity that lives: a mob, an armor stand or a player.
 */
public class LivingEntity extends Entity {

    public LivingEntity(EntityType type) {
        super(type);
    }
}

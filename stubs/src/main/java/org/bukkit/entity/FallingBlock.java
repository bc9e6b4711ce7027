// Stand-in for the Paper server API, written from the calls the BelroLix plugin makes.
package org.bukkit.entity;

/**
 * A block falling as an entity.
 */
public class FallingBlock extends Entity {

    public FallingBlock(EntityType type) {
        super(type);
    }
}

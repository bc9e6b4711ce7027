// Stand-in for the Paper server API, written from the calls the BelroLix plugin makes.
package org.bukkit.entity;

/**
 * A thrown trident.
 */
public class Trident extends AbstractArrow {

    public Trident(EntityType type) {
        super(type);
    }
}

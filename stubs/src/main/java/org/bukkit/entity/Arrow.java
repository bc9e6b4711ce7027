// Stand-in for the Paper server API, written from the calls the BelroLix plugin makes.
package org.bukkit.entity;

/**
 * An arrow.
 */
public class Arrow extends AbstractArrow {

    public Arrow(EntityType type) {
        super(type);
    }
}

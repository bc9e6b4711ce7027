// Stand-in for the Paper server API, written from the calls the BelroLix plugin makes.
package org.bukkit.attribute;

/**
 * Mob attributes.
 */
public enum Attribute {
    FOLLOW_RANGE
}

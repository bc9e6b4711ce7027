// Stand-in for the Paper server API, written from the calls the BelroLix plugin makes.
package org.bukkit.entity;

import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;

/**
 * A mob: it has AI, which can be switched off, and a follow range.
 */
public class Mob extends LivingEntity {

    private volatile boolean ai = true;
    private final AttributeInstance followRange = new AttributeInstance(32.0);

    public Mob(EntityType type) {
        super(type);
    }

    public boolean hasAI() { return ai; }
    public void setAI(boolean ai) { this.ai = ai; }

    public AttributeInstance getAttribute(Attribute attribute) {
        return attribute == Attribute.FOLLOW_RANGE ? followRange : null;
    }
}

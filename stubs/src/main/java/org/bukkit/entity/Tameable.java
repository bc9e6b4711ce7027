// Stand-in for the Paper server API, written from the calls the BelroLix plugin makes.
package org.bukkit.entity;

/**
 * An animal a player can tame.
 */
public class Tameable extends Mob {

    private boolean tamed;

    public Tameable(EntityType type) {
        super(type);
    }

    public boolean isTamed() { return tamed; }
    public void setTamed(boolean tamed) { this.tamed = tamed; }
}

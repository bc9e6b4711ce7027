// Stand-in for the Paper server API, written from the calls the BelroLix plugin makes.
package org.bukkit.entity;

/**
 * Primed TNT; its fuse burns down one tick at a time.
 */
public class TNTPrimed extends Entity {

    private volatile int fuseTicks = 80;

    public TNTPrimed(EntityType type) {
        super(type);
    }

    public int getFuseTicks() { return fuseTicks; }
    public void setFuseTicks(int ticks) { fuseTicks = ticks; }
}

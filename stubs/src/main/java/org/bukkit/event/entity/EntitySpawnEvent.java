// Stand-in for the Paper server API, written from the calls the BelroLix plugin makes.
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;

/**
 * An entity about to be added to a world; cancelled, it is not added.
 */
public class EntitySpawnEvent extends Event implements Cancellable {

    private final Entity entity;

    public EntitySpawnEvent(Entity entity) {
        this.entity = entity;
    }

    public Entity getEntity() { return entity; }
}

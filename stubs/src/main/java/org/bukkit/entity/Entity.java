// Stand-in for the Paper server API, written from the calls the BelroLix plugin makes.
package org.bukkit.entity;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.kyori.adventure.text.Component;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.persistence.PersistentDataContainer;

/**
 * Something that stands in a world: it has an id, a type, a place, maybe a custom name, and
 * data plugins keep on it.
 */
public class Entity {

    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);

    private final int entityId = NEXT_ID.getAndIncrement();
    private final EntityType type;
    private final PersistentDataContainer data = new PersistentDataContainer();
    protected UUID uniqueId = UUID.randomUUID();
    private volatile Location location;
    private volatile boolean dead;
    private Component customName;
    private boolean customNameVisible;

    public Entity(EntityType type) {
        this.type = type;
    }

    public int getEntityId() { return entityId; }
    public UUID getUniqueId() { return uniqueId; }
    public EntityType getType() { return type; }
    public Location getLocation() { return location; }
    public World getWorld() { return location.getWorld(); }
    public boolean isDead() { return dead; }
    public void remove() { dead = true; }
    public PersistentDataContainer getPersistentDataContainer() { return data; }
    public Component customName() { return customName; }
    public void customName(Component name) { customName = name; }
    public void setCustomNameVisible(boolean visible) { customNameVisible = visible; }

    /** Moves the entity and loads the chunk it lands in. */
    public boolean teleport(Location to) {
        location = to;
        to.getChunk().load();
        return true;
    }

    /** The other entities of this world within the given distance on each axis. */
    public List<Entity> getNearbyEntities(double x, double y, double z) {
        return getWorld().getEntities().stream()
                .filter(e -> e != this
                        && Math.abs(e.location.getX() - location.getX()) <= x
                        && Math.abs(e.location.getY() - location.getY()) <= y
                        && Math.abs(e.location.getZ() - location.getZ()) <= z)
                .toList();
    }
}

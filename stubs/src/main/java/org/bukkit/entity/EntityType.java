// Stand-in for the Paper server API, written from the calls the BelroLix plugin makes.
package org.bukkit.entity;

import java.util.function.Function;

/**
 * Entity types, each with the kind of entity it spawns.
 */
public enum EntityType {
    PLAYER(null),
    ITEM(Item::new),
    ARROW(Arrow::new),
    SPECTRAL_ARROW(Entity::new),
    TRIDENT(Trident::new),
    SNOWBALL(Entity::new),
    EGG(Entity::new),
    EXPERIENCE_ORB(Entity::new),
    ARMOR_STAND(ArmorStand::new),
    FALLING_BLOCK(FallingBlock::new),
    TNT(TNTPrimed::new),
    ZOMBIE(Mob::new),
    ZOMBIE_VILLAGER(Mob::new),
    SKELETON(Mob::new),
    CREEPER(Mob::new),
    SPIDER(Mob::new),
    ENDERMAN(Mob::new),
    COW(Mob::new),
    PIG(Mob::new),
    SHEEP(Mob::new),
    CHICKEN(Mob::new),
    VILLAGER(Mob::new),
    IRON_GOLEM(Mob::new),
    WOLF(Tameable::new),
    CAT(Tameable::new),
    HORSE(Tameable::new);

    private final Function<EntityType, ? extends Entity> factory;

    EntityType(Function<EntityType, ? extends Entity> factory) {
        this.factory = factory;
    }

    /** A new entity of this type, not yet in any world. */
    public Entity newEntity() {
        if (factory == null) throw new IllegalArgumentException(name() + " cannot be spawned");
        return factory.apply(this);
    }
}

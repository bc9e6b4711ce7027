// Stand-in for the Paper server API, written from the calls the BelroLix plugin makes.
package org.bukkit;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.TNTPrimed;
import org.bukkit.event.entity.EntitySpawnEvent;
import org.bukkit.inventory.ItemStack;

/**
 * A world of 16x16 chunks. Entities are listed only while the chunk they stand in is loaded.
 */
public class World {

    private final String name;
    private final UUID uid = UUID.randomUUID();
    private final List<Entity> entities = new CopyOnWriteArrayList<>();
    private final Map<Long, Chunk> chunks = new ConcurrentHashMap<>();
    final Map<String, Block> blocks = new ConcurrentHashMap<>();

    public World(String name) {
        this.name = name;
    }

    public String getName() { return name; }
    public UUID getUID() { return uid; }
    public Location getSpawnLocation() { return new Location(this, 0.5, 64, 0.5); }

    // ── Entities ──────────────────────────────────────────────────────────────

    public List<Entity> getEntities() {
        return entities.stream().filter(e -> !e.isDead() && e.getLocation().getChunk().isLoaded()).toList();
    }

    public List<LivingEntity> getLivingEntities() { return List.copyOf(getEntitiesByClass(LivingEntity.class)); }
    public List<Player> getPlayers() { return List.copyOf(getEntitiesByClass(Player.class)); }

    public <T extends Entity> Collection<T> getEntitiesByClass(Class<T> type) {
        return getEntities().stream().filter(type::isInstance).map(type::cast).toList();
    }

    /** Spawns a new entity; EntitySpawnEvent fires first, and a cancelled spawn is not added. */
    public Entity spawnEntity(Location location, EntityType type) {
        return spawn(type.newEntity(), location);
    }

    public Item dropItem(Location location, ItemStack stack) {
        Item item = (Item) EntityType.ITEM.newEntity();
        item.setItemStack(stack);
        return spawn(item, location);
    }

    private <T extends Entity> T spawn(T entity, Location location) {
        entity.teleport(location);
        EntitySpawnEvent event = new EntitySpawnEvent(entity);
        Bukkit.getPluginManager().callEvent(event);
        if (event.isCancelled()) entity.remove();
        else add(entity);
        return entity;
    }

    void add(Entity entity) { entities.add(entity); }

    /** Primed TNT burns down and goes off at zero; removed entities are let go. */
    void tick() {
        for (TNTPrimed tnt : getEntitiesByClass(TNTPrimed.class)) {
            tnt.setFuseTicks(tnt.getFuseTicks() - 1);
            if (tnt.getFuseTicks() <= 0) tnt.remove();
        }
        entities.removeIf(Entity::isDead);
    }

    // ── Chunks and blocks ─────────────────────────────────────────────────────

    /** The chunk at these chunk coordinates, loaded or not; always the same object. */
    public Chunk getChunkAt(int x, int z) {
        return chunks.computeIfAbsent(((long) x << 32) ^ (z & 0xFFFFFFFFL), k -> new Chunk(this, x, z));
    }

    public Chunk[] getLoadedChunks() {
        return chunks.values().stream().filter(Chunk::isLoaded).toArray(Chunk[]::new);
    }

    /** Unloads the chunk unless it is not loaded or a player stands in it; only on the main thread. */
    public boolean unloadChunk(int x, int z, boolean save) {
        if (Thread.currentThread() != Bukkit.getServer().mainThread) throw new IllegalStateException("Asynchronous chunk unload!");
        Chunk chunk = getChunkAt(x, z);
        if (!chunk.isLoaded() || getPlayers().stream().anyMatch(p -> p.getLocation().getChunk() == chunk)) {
            return false;
        }
        chunk.unload();
        return true;
    }

    public Block getBlockAt(int x, int y, int z) {
        return blocks.computeIfAbsent(x + ":" + y + ":" + z, k -> new Block(this, x, y, z));
    }
}

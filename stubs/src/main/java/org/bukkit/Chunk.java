// Stand-in for the Paper server API, written from the calls the BelroLix plugin makes.
package org.bukkit;

import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.entity.Entity;

/**
 * A 16x16 column of a world. It is loaded when something is placed in it or a player stands in
 * it.
 */
public class Chunk {

    private final World world;
    private final int x;
    private final int z;
    private volatile boolean loaded;

    Chunk(World world, int x, int z) {
        this.world = world;
        this.x = x;
        this.z = z;
    }

    public World getWorld() { return world; }
    public int getX() { return x; }
    public int getZ() { return z; }
    public boolean isLoaded() { return loaded; }
    public void load() { loaded = true; }
    void unload() { loaded = false; }

    public Entity[] getEntities() {
        return world.getEntities().stream().filter(e -> e.getLocation().getChunk() == this).toArray(Entity[]::new);
    }

    /** The tile-entity states (hoppers, chests, furnaces, dispensers) of the blocks in this chunk. */
    public BlockState[] getTileEntities() {
        return world.blocks.values().stream()
                .filter(b -> b.getX() >> 4 == x && b.getZ() >> 4 == z && b.getType().isTileEntity())
                .map(Block::getState)
                .toArray(BlockState[]::new);
    }
}

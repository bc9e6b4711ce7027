// Stand-in for the Paper server API, written from the calls the BelroLix plugin makes.
package org.bukkit.block;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.metadata.MetadataValue;

/**
 * One block of a world: its type, its tile-entity state and the metadata plugins set on it.
 */
public class Block {

    private final World world;
    private final int x;
    private final int y;
    private final int z;
    private volatile Material type = Material.AIR;
    private BlockState state;
    private final Map<String, MetadataValue> metadata = new HashMap<>();

    public Block(World world, int x, int y, int z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public int getX() { return x; }
    public int getZ() { return z; }
    public Location getLocation() { return new Location(world, x, y, z); }
    public Material getType() { return type; }

    /** Sets the type and loads the chunk; a tile-entity state is made for container types. */
    public void setType(Material newType) {
        type = newType;
        state = switch (newType) {
            case HOPPER -> new Hopper(this);
            case CHEST -> new Chest(this);
            case FURNACE, BLAST_FURNACE, SMOKER -> new Furnace(this);
            case DISPENSER -> new Dispenser(this);
            default -> null;
        };
        world.getChunkAt(x >> 4, z >> 4).load();
    }

    public BlockState getState() { return state != null ? state : new BlockState(this); }

    public boolean hasMetadata(String key) { return metadata.containsKey(key); }
    public List<MetadataValue> getMetadata(String key) {
        return metadata.containsKey(key) ? List.of(metadata.get(key)) : List.of();
    }
    public void setMetadata(String key, MetadataValue value) { metadata.put(key, value); }
}

package com.belrolix.modules;

import com.belrolix.BelroLix;
import com.belrolix.core.ModuleManager;
import com.belrolix.util.ConfigManager;
import com.belrolix.util.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.Chunk;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.BlockState;
import org.bukkit.block.Chest;
import org.bukkit.block.Dispenser;
import org.bukkit.block.Furnace;
import org.bukkit.block.Hopper;
import org.bukkit.scheduler.BukkitTask;

/**
 * Handles world-centric optimizations including chunk management,
 * hopper settings, and tile entity limiting.
 *
 * <p>Sub-features:
 * <ul>
 *   <li>Chunk unloading — Tracks player positions and unloads empty chunks
 *       that have been idle for longer than the configured idle time.</li>
 *   <li>Hopper optimizer — Exposes the configured hopper tick rate and
 *       transfer amount.</li>
 *   <li>Tile entity limiter — Enforces per-chunk caps on hoppers, chests,
 *       furnaces, and dispensers.</li>
 * </ul>
 *
 * <p>Chunk activity is tracked in a {@link java.util.HashMap} keyed by chunk
 * coordinates. The map is updated by a periodic scan and via
 * {@link #markChunkActive(Chunk)}, and checked during each cleanup cycle.
 */
public class WorldModule implements ModuleManager.OptimizationModule {

    private final BelroLix plugin;
    private final ConfigManager cfg;

    /**
     * Tracks the last time each chunk was occupied by a player.
     * Key: chunk coordinate string "world:x:z"
     * Value: System.currentTimeMillis() of last occupation
     */
    private final Map<String, Long> chunkLastSeen = new HashMap<>();

    /** Scheduled task that periodically records chunks occupied by players. */
    private BukkitTask chunkScanTask;

    /** Scheduled hopper task; currently does nothing beyond the enabled check. */
    private BukkitTask hopperTask;

    private boolean enabled;

    public WorldModule(BelroLix plugin) {
        this.plugin  = plugin;
        this.cfg     = plugin.getConfigManager();
        this.enabled = cfg.isWorldModuleEnabled();
    }

    @Override public String getName()       { return "World Optimization"; }
    @Override public String getConfigPath() { return "world-optimization"; }
    @Override public boolean isEnabled()    { return enabled; }

    @Override
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        cfg.setModuleEnabled(getConfigPath() + ".enabled", enabled);
    }

    @Override
    public void onLoad() {
        // Both tasks are decided once at load, so changing these switches takes effect only after
        // an unload and reload.
        if (cfg.isChunkUnloadingEnabled()) {
            // The interval is in seconds, converted at 20 ticks per second. Example: 30 becomes
            // 600 ticks.
            long intervalTicks = cfg.getChunkCheckInterval() * 20L;
            chunkScanTask = Bukkit.getScheduler().runTaskTimer(
                    plugin,
                    () -> {
                        if (!enabled) return;
                        updateChunkActivity();
                    },
                    intervalTicks, intervalTicks
            );
        }

        if (cfg.isHopperOptimizerEnabled()) {
            int tickRate = cfg.getHopperTickRate();
            hopperTask = Bukkit.getScheduler().runTaskTimer(
                    plugin,
                    () -> {
                        if (!enabled) return;
                    },
                    tickRate, tickRate
            );
        }
    }

    @Override
    public void onUnload() {
        if (chunkScanTask != null) chunkScanTask.cancel();
        if (hopperTask    != null) hopperTask.cancel();
        chunkLastSeen.clear();
    }

    /**
     * Periodic scan: unloads chunks that have been idle too long and enforces
     * tile-entity caps.
     */
    @Override
    public ModuleManager.CleanupResult execute() {
        ModuleManager.CleanupResult result = new ModuleManager.CleanupResult();
        if (!enabled) return result;

        if (cfg.isChunkUnloadingEnabled()) {
            result.chunksUnloaded += unloadIdleChunks();
        }

        if (cfg.isTileEntityLimiterEnabled()) {
            // Tile entity removals are not counted in the result.
            enforceTileEntityLimits();
        }

        return result;
    }

    // ─────────────────────────────────────────────────────────────────────────
    // Chunk activity tracking
    // ─────────────────────────────────────────────────────────────────────────

    /**
     * Scans the players of every allowed world and marks the chunks they occupy as active.
     * Called every chunk check interval.
     */
    private void updateChunkActivity() {
        for (World world : Bukkit.getWorlds()) {
            if (!Utils.isWorldAllowed(world)) continue;
            world.getPlayers().forEach(player -> {
                // Only the chunk a player stands in is marked. Neighbouring loaded chunks can
                // still be unloaded once idle.
                Chunk chunk = player.getLocation().getChunk();
                chunkLastSeen.put(chunkKey(chunk), System.currentTimeMillis());
            });
        }
    }

    /**
     * Marks a chunk as active.
     * @param chunk The chunk to mark
     */
    public void markChunkActive(Chunk chunk) {
        chunkLastSeen.put(chunkKey(chunk), System.currentTimeMillis());
    }

    /**
     * Iterates all loaded chunks and unloads those that:
     * <ul>
     *   <li>Contain no players</li>
     *   <li>Haven't seen a player for at least the configured idle time</li>
     * </ul>
     *
     * <p>Worlds not allowed by {@link Utils#isWorldAllowed} are skipped.
     *
     * @return The number of chunks unloaded
     */
    public int unloadIdleChunks() {
        // The idle time is in seconds. Example: 300 becomes 300000 ms.
        long idleThresholdMs = cfg.getChunkIdleTime() * 1000L;
        long now             = System.currentTimeMillis();
        int  unloaded        = 0;
        Set<String> loadedKeys = new HashSet<>();

        for (World world : Bukkit.getWorlds()) {
            if (!Utils.isWorldAllowed(world)) continue;

            // Build a set of chunks that currently have players
            Set<String> occupiedChunks = new HashSet<>();
            world.getPlayers().forEach(p -> occupiedChunks.add(chunkKey(p.getLocation().getChunk())));

            for (Chunk chunk : world.getLoadedChunks()) {
                String key = chunkKey(chunk);
                loadedKeys.add(key);

                // Skip chunks with players — they're definitely active
                if (occupiedChunks.contains(key)) {
                    // Refresh the last-seen timestamp
                    chunkLastSeen.put(key, now);
                    continue;
                }

                // A chunk that has never been recorded counts as last seen now, so it is unloaded
                // only once it has stayed idle for the idle time.
                long lastSeen = chunkLastSeen.computeIfAbsent(key, k -> now);
                if (now - lastSeen < idleThresholdMs) continue;

                // The chunk is saved on unload. If the unload fails, the key is kept and the chunk
                // is tried again next run.
                boolean success = world.unloadChunk(chunk.getX(), chunk.getZ(), true);
                if (success) {
                    // Dropping the key on success keeps the map from holding chunks that are no
                    // longer loaded.
                    chunkLastSeen.remove(key);
                    unloaded++;
                }
            }
        }

        // Keys of chunks the server unloaded by itself are dropped too.
        chunkLastSeen.keySet().retainAll(loadedKeys);
        return unloaded;
    }

    // ─────────────────────────────────────────────────────────────────────────
    // Hopper throttle
    // ─────────────────────────────────────────────────────────────────────────

    /**
     * Returns whether the hopper optimizer is enabled in the config.
     */
    public boolean shouldThrottleHopper() {
        return cfg.isHopperOptimizerEnabled();
    }

    /** Returns the configured hopper tick rate. */
    public int getHopperTickRate() {
        return cfg.getHopperTickRate();
    }

    /** Returns the configured hopper transfer amount. */
    public int getHopperTransferAmount() {
        return cfg.getHopperTransferAmount();
    }

    // ─────────────────────────────────────────────────────────────────────────
    // Tile entity limiter
    // ─────────────────────────────────────────────────────────────────────────

    /**
     * Scans all loaded chunks and enforces per-chunk tile entity caps.
     * If any tile entity type exceeds its limit in a single chunk, every
     * tile entity beyond that limit is forcefully destroyed and converted to air.
     */
    private void enforceTileEntityLimits() {
        int maxHoppers    = cfg.getMaxHoppersPerChunk();
        int maxChests     = cfg.getMaxChestsPerChunk();
        int maxFurnaces   = cfg.getMaxFurnacesPerChunk();
        int maxDispensers = cfg.getMaxDispensersPerChunk();

        for (World world : Bukkit.getWorlds()) {
            if (!Utils.isWorldAllowed(world)) continue;

            for (Chunk chunk : world.getLoadedChunks()) {
                // Collect block states by category
                List<Hopper>    hoppers    = new ArrayList<>();
                List<Chest>     chests     = new ArrayList<>();
                List<Furnace>   furnaces   = new ArrayList<>();
                List<Dispenser> dispensers = new ArrayList<>();

                // Each state lands in at most one list. Blast furnaces and smokers have Furnace
                // states, so they count toward the furnace cap.
                for (BlockState state : chunk.getTileEntities()) {
                    if (state instanceof Hopper    h) hoppers.add(h);
                    else if (state instanceof Chest     c) chests.add(c);
                    else if (state instanceof Furnace   f) furnaces.add(f);
                    else if (state instanceof Dispenser d) dispensers.add(d);
                }

                // Enforce hopper limit
                removeTileEntitiesExcess(hoppers, maxHoppers, "Hopper");

                // Enforce chest limit
                removeTileEntitiesExcess(chests, maxChests, "Chest");

                // Enforce furnace limit
                removeTileEntitiesExcess(furnaces, maxFurnaces, "Furnace");

                // Enforce dispenser limit
                removeTileEntitiesExcess(dispensers, maxDispensers, "Dispenser");
            }
        }
    }

    /**
     * Sets all tile entities beyond the allowed limit to air.
     * The list keeps the order they appear — first {@code max} entries
     * are kept; the rest are removed.
     *
     * @param entities All tile entities of this type in the chunk
     * @param max      The maximum allowed count
     * @param typeName Human-readable name for logging
     */
    private <T extends BlockState> void removeTileEntitiesExcess(List<T> entities,
                                                                   int max, String typeName) {
        // At or under the limit, nothing is removed or logged.
        if (entities.size() <= max) return;

        // Example: 12 hoppers with a limit of 8 removes 4.
        int excess = entities.size() - max;
        plugin.getLogger().warning(
            String.format("[TileEntityLimiter] Removing %d excess %s(s) from chunk!", excess, typeName)
        );

        // Convert the excess blocks to air (destroys the tile entity data)
        for (int i = max; i < entities.size(); i++) {
            // Which blocks survive depends on the order chunk.getTileEntities returned them in.
            entities.get(i).getBlock().setType(Material.AIR);
        }
    }

    // ─────────────────────────────────────────────────────────────────────────
    // Helper
    // ─────────────────────────────────────────────────────────────────────────

    /** Generates a stable string key for a chunk: "world:x:z" */
    private String chunkKey(Chunk chunk) {
        return chunk.getWorld().getName() + ":" + chunk.getX() + ":" + chunk.getZ();
    }

    /** Returns the chunk last-seen map as a read-only view. */
    public Map<String, Long> getChunkLastSeen() {
        return Collections.unmodifiableMap(chunkLastSeen);
    }
}

package com.belrolix.modules;

import com.belrolix.BelroLix;
import com.belrolix.core.ModuleManager;
import com.belrolix.util.ConfigManager;
import com.belrolix.util.Utils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.FallingBlock;
import org.bukkit.entity.TNTPrimed;
import org.bukkit.scheduler.BukkitTask;

/**
 * Handles physics and redstone operations cleanup.
 *
 * <p>Sub-features:
 * <ul>
 *   <li>Redstone clocks — Detects and neutralizes rapid redstone pulse
 *       sources (clocks). Admins can optionally be alerted with the offending location.</li>
 *   <li>Falling blocks — Limits the number of falling-block entities
 *       active per chunk.</li>
 *   <li>TNT limiter — Tracks TNT ignitions per tick and primed TNT per
 *       world, cancelling ignitions that exceed configured limits.</li>
 * </ul>
 *
 * <p>Redstone pulse counts are tracked in a {@link ConcurrentHashMap} keyed by
 * block location string. Counts are reset every second by a scheduled task.
 */
public class PhysicsModule implements ModuleManager.OptimizationModule {

    private final BelroLix plugin;
    private final ConfigManager cfg;

    /** Pulse count per block location per second — keyed by "world:x:y:z". */
    private final ConcurrentHashMap<String, Integer> pulseCounts = new ConcurrentHashMap<>();

    /** Number of TNT ignitions per world per tick. */
    private final Map<UUID, Integer> tntIgnitionsThisTick = new HashMap<>();

    /** Tick counter incremented by the TNT reset task. */
    private int currentTick = 0;

    private int totalActiveTnt = 0;

    /** Scheduled task that resets per-second pulse counts every 20 ticks. */
    private BukkitTask pulseResetTask;

    /** Scheduled task that resets per-tick TNT ignition counts every tick. */
    private BukkitTask tntResetTask;

    private boolean enabled;

    public PhysicsModule(BelroLix plugin) {
        this.plugin  = plugin;
        this.cfg     = plugin.getConfigManager();
        this.enabled = cfg.isPhysicsModuleEnabled();
    }

    @Override public String getName()       { return "Physics & Redstone"; }
    @Override public String getConfigPath() { return "physics-redstone"; }
    @Override public boolean isEnabled()    { return enabled; }

    @Override
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        cfg.setModuleEnabled(getConfigPath() + ".enabled", enabled);
        if (!enabled) pulseCounts.clear();
    }

    @Override
    public void onLoad() {
        // Reset pulse counts every second (20 ticks) to detect rapid clocks
        pulseResetTask = Bukkit.getScheduler().runTaskTimer(plugin, () -> {
            // While disabled, nothing is checked. recordPulse adds nothing in that state, and
            // disabling clears the counts, so re-enabling starts from none.
            if (!enabled) return;
            // Clocks are checked before the clear so that the last second's counts are seen;
            // swapping these steps would always check an empty map.
            checkAndNeutralize();
            pulseCounts.clear();
        }, 20L, 20L);

        // Reset TNT tick counters every single game tick
        tntResetTask = Bukkit.getScheduler().runTaskTimer(plugin, () -> {
            if (!enabled) return;
            // Ignition counts cover a single tick per world, so getTntMaxPerTick limits each
            // individual tick.
            tntIgnitionsThisTick.clear();
            currentTick++;
        }, 1L, 1L);
    }

    @Override
    public void onUnload() {
        // Both tasks are cancelled; onLoad schedules fresh ones.
        if (pulseResetTask != null) pulseResetTask.cancel();
        if (tntResetTask   != null) tntResetTask.cancel();
        pulseCounts.clear();
        tntIgnitionsThisTick.clear();
    }

    /**
     * Enforces the falling-block per-chunk limit and the total primed TNT
     * limit per world.
     */
    @Override
    public ModuleManager.CleanupResult execute() {
        ModuleManager.CleanupResult result = new ModuleManager.CleanupResult();
        if (!enabled) return result;

        // Enforce falling block per-chunk limit
        if (cfg.isFallingBlockEnabled()) {
            for (World world : Bukkit.getWorlds()) {
                if (!Utils.isWorldAllowed(world)) continue;
                // Falling-block and TNT removals are not added to the result, so this method
                // always returns an empty one.
                throttleFallingBlocks(world);
            }
        }

        // Periodic TNT entity count check per world
        if (cfg.isTntLimiterEnabled()) {
            for (World world : Bukkit.getWorlds()) {
                if (!Utils.isWorldAllowed(world)) continue;
                enforceTntTotalLimit(world);
            }
        }

        return result;
    }

    // ─────────────────────────────────────────────────────────────────────────
    // Redstone clock detection
    // ─────────────────────────────────────────────────────────────────────────

    /**
     * Records a pulse for a redstone-emitting block.
     *
     * @param block The block that just became powered or unpowered
     * @return {@code true} if this block has exceeded the pulse threshold
     *         and should be considered a clock
     */
    public boolean recordPulse(Block block) {
        if (!enabled || !cfg.isRedstoneClockEnabled()) return false;

        String key = locationKey(block.getLocation());
        // merge updates the count atomically on the ConcurrentHashMap.
        int count = pulseCounts.merge(key, 1, Integer::sum);

        // The count runs from the last clear, not over a sliding window. With a maximum of 10, the
        // 11th and every later pulse in that second return true.
        return count > cfg.getMaxPulsesPerSecond();
    }

    /**
     * Checks all tracked locations and neutralizes any that exceed the pulse limit.
     * Called once per second by the pulse-reset task.
     */
    private void checkAndNeutralize() {
        if (!cfg.isRedstoneClockEnabled()) return;

        int maxPulses = cfg.getMaxPulsesPerSecond();

        // ConcurrentHashMap iteration is weakly consistent, so pulses recorded during this loop
        // never throw ConcurrentModificationException.
        for (Map.Entry<String, Integer> entry : pulseCounts.entrySet()) {
            if (entry.getValue() > maxPulses) {
                Location loc = parseLocation(entry.getKey());
                if (loc == null) continue;

                // A location that keeps pulsing is handled again every second until it stops.
                neutralizeRedstone(loc);
            }
        }
    }

    /**
     * Neutralizes a detected redstone clock at the given location.
     * Either breaks the block or leaves it (configurable), and optionally
     * alerts admins with the block's coordinates.
     *
     * @param loc The location of the offending redstone block
     */
    public void neutralizeRedstone(Location loc) {
        if (loc == null || loc.getWorld() == null) return;

        Block block = loc.getBlock();
        String action = cfg.getRedstoneClockAction().toUpperCase();

        // Only BREAK changes the block. Any other action leaves it in place, but the alert and log
        // still happen.
        if (action.equals("BREAK")) {
            block.setType(Material.AIR);
        }

        // Alert admins with exact coordinates
        if (cfg.isRedstoneAlertAdmins()) {
            String locStr = Utils.formatLocation(loc);
            // {0} is the formatted location; {1}, {2} and {3} are the block X, Y and Z.
            String rawMsg = plugin.getConfigManager().getMessage("redstone-clock-admin")
                           .replace("{0}", locStr)
                           .replace("{1}", String.valueOf(loc.getBlockX()))
                           .replace("{2}", String.valueOf(loc.getBlockY()))
                           .replace("{3}", String.valueOf(loc.getBlockZ()));

            Bukkit.getOnlinePlayers().stream()
                    .filter(p -> p.hasPermission("belrolix.admin"))
                    .forEach(p -> p.sendMessage(Utils.parse(rawMsg)));
        }

        // This is logged for every neutralization, whatever the action.
        plugin.getLogger().warning("Redstone clock neutralized at " + Utils.formatLocation(loc));
    }

    // ─────────────────────────────────────────────────────────────────────────
    // TNT limiter
    // ─────────────────────────────────────────────────────────────────────────

    /**
     * Returns whether a TNT ignition should be cancelled.
     *
     * @param world The world where TNT is being ignited
     * @return {@code true} if the ignition should be canceled
     */
    public boolean shouldCancelTntIgnition(World world) {
        if (!enabled || !cfg.isTntLimiterEnabled()) return false;

        UUID worldId = world.getUID();

        // Per-tick limit check
        int thisTickCount = tntIgnitionsThisTick.merge(worldId, 1, Integer::sum);
        if (thisTickCount > cfg.getTntMaxPerTick()) return true;

        // Total TNT in world limit check — count live entities in the world
        long activeTnt = world.getEntitiesByClass(TNTPrimed.class).size();
        // Uses >=, so when the world is already at the maximum (for example 100 primed with a cap
        // of 100), the next ignition is cancelled.
        if (activeTnt >= cfg.getTntMaxTotal()) return true;

        return false;
    }

    /**
     * Enforces the global TNT entity count per world by removing excess
     * TNT entities beyond the configured maximum.
     * Called periodically from {@link #execute()}.
     */
    private void enforceTntTotalLimit(World world) {
        List<TNTPrimed> tntList = new ArrayList<>(world.getEntitiesByClass(TNTPrimed.class));
        int max = cfg.getTntMaxTotal();

        if (tntList.size() <= max) return;

        // Sort by remaining fuse, longest first; the ones closest to exploding are removed
        tntList.sort(Comparator.comparingInt(TNTPrimed::getFuseTicks).reversed());

        // The first max entries, which have the longest fuses, are kept. Example: 120 primed with
        // a maximum of 100 removes the 20 shortest fuses.
        for (int i = max; i < tntList.size(); i++) {
            tntList.get(i).remove();
        }
    }

    // ─────────────────────────────────────────────────────────────────────────
    // Falling blocks
    // ─────────────────────────────────────────────────────────────────────────

    /**
     * Removes excess {@link FallingBlock} entities from chunks that exceed
     * the per-chunk limit. The first ones found in the chunk are kept.
     *
     * @param world The world to scan
     */
    private void throttleFallingBlocks(World world) {
        int maxPerChunk = cfg.getFallingBlockMaxPerChunk();

        for (Chunk chunk : world.getLoadedChunks()) {
            List<FallingBlock> falling = new ArrayList<>();

            for (Entity e : chunk.getEntities()) {
                if (e instanceof FallingBlock fb && !fb.isDead()) {
                    falling.add(fb);
                }
            }

            // Example: 14 falling blocks with a limit of 10 removes indices 10 through 13.
            if (falling.size() > maxPerChunk) {
                // Remove everything beyond the limit in chunk entity order
                for (int i = maxPerChunk; i < falling.size(); i++) {
                    falling.get(i).remove();
                }
            }
        }
    }

    // ─────────────────────────────────────────────────────────────────────────
    // Helpers
    // ─────────────────────────────────────────────────────────────────────────

    /**
     * Builds a stable string key for a block location used in the pulse map.
     * Format: {@code "worldName:x:y:z"}
     */
    private String locationKey(Location loc) {
        // parseLocation splits on ':', so keys only round-trip for world names without a colon.
        return loc.getWorld().getName() + ":" + loc.getBlockX() + ":" + loc.getBlockY() + ":" + loc.getBlockZ();
    }

    /**
     * Parses a location key back into a {@link Location} object.
     * Returns {@code null} if the key is malformed or the world is not loaded.
     */
    private Location parseLocation(String key) {
        try {
            String[] parts = key.split(":");
            World world = Bukkit.getWorld(parts[0]);
            // An unloaded world gives null, and checkAndNeutralize skips that entry.
            if (world == null) return null;
            int x = Integer.parseInt(parts[1]);
            int y = Integer.parseInt(parts[2]);
            int z = Integer.parseInt(parts[3]);
            // Block coordinates are whole numbers, so getBlock on this location returns the same
            // block that was keyed.
            return new Location(world, x, y, z);
        } catch (Exception e) {
            return null;
        }
    }

    /** Returns the live pulse count map. */
    public ConcurrentHashMap<String, Integer> getPulseCounts() { return pulseCounts; }
}

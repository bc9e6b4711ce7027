package com.belrolix.modules;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.ProtocolManager;
import com.comphenix.protocol.events.PacketAdapter;
import com.comphenix.protocol.events.PacketEvent;
import com.belrolix.BelroLix;
import com.belrolix.core.ModuleManager;
import com.belrolix.core.TPSMonitor;
import com.belrolix.util.ConfigManager;
import com.belrolix.util.Utils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.entity.Mob;
import org.bukkit.entity.Player;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.scheduler.BukkitTask;

/**
 * Anti-Lag Machine module.
 * Minimizes server-side CPU/RAM roots of lag by optimizing entity AI,
 * controlling packet flow, and limiting overpopulated entities.
 */
public class AntiLagModule implements ModuleManager.OptimizationModule {

    private final BelroLix plugin;
    private final ConfigManager cfg;
    private final TPSMonitor tps;

    // Frozen entity tracking
    private final Set<UUID> frozenEntities = new HashSet<>();
    private double currentPathfindingMultiplier = 1.0;
    private BukkitTask aiFreezeTask;
    private BukkitTask aiThrottleTask;
    private BukkitTask gcTask;
    private BukkitTask packetTickTask;
    private PacketAdapter packetListener;

    private boolean enabled;

    public AntiLagModule(BelroLix plugin) {
        this.plugin  = plugin;
        this.cfg     = plugin.getConfigManager();
        this.tps     = plugin.getTpsMonitor();
        this.enabled = cfg.isAntiLagModuleEnabled();
    }

    // --- Interface ---

    @Override
    public String getName() {
        return "Anti-Lag Machine";
    }

    @Override
    public String getConfigPath() {
        return "anti-lag";
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        cfg.setModuleEnabled(getConfigPath() + ".enabled", enabled);
        if (!enabled) {
            // Disabling gives loaded frozen mobs their AI back at once, since the freeze task
            // returns early while disabled.
            restoreAllAI();
        }
    }

    @Override
    public void onLoad() {
        // Start AI freeze monitor
        if (cfg.isAiFreezeEnabled()) {
            aiFreezeTask = Bukkit.getScheduler().runTaskTimer(plugin, () -> {
                // The timers keep running while disabled and just skip their work; only onUnload
                // cancels them.
                if (!enabled) return;
                checkAndToggleAIFreeze();
            }, 80L, 80L);
        }

        // Start AI throttle monitor
        if (cfg.isAiThrottlingEnabled()) {
            aiThrottleTask = Bukkit.getScheduler().runTaskTimer(plugin, () -> {
                if (!enabled) return;
                updateAIThrottle();
            }, 100L, 100L);
        }

        // Memory GC
        if (cfg.isMemoryGcEnabled()) {
            // Minutes to ticks at 20 ticks per second: 5 minutes gives 6000 ticks.
            long intervalTicks = cfg.getGcIntervalMinutes() * 60L * 20L;
            gcTask = Bukkit.getScheduler().runTaskTimerAsynchronously(plugin, () -> {
                if (!enabled) return;
                int online = Bukkit.getOnlinePlayers().size();
                // The GC hint is sent only when the online count is at or below the configured
                // minimum.
                if (online <= cfg.getGcMinPlayersOnline()) {
                    System.gc();
                    // This timer runs asynchronously; the log line is posted to the main thread
                    // through runTask.
                    Bukkit.getScheduler().runTask(plugin,
                            () -> plugin.getLogger().info("[MemoryGC] Garbage collection hint sent. Online players: " + online));
                }
            }, intervalTicks, intervalTicks);
        }

        // Packet culling via ProtocolLib
        if (cfg.isPacketCullingEnabled() && plugin.isProtocolLibEnabled()) {
            registerPacketListener();
        }
    }

    @Override
    public void onUnload() {
        restoreAllAI();
        if (aiFreezeTask != null)    aiFreezeTask.cancel();
        if (aiThrottleTask != null)  aiThrottleTask.cancel();
        if (gcTask != null)          gcTask.cancel();
        if (packetTickTask != null)  packetTickTask.cancel();
        // The packet listener is removed only while ProtocolLib is still enabled.
        if (packetListener != null && plugin.isProtocolLibEnabled()) {
            plugin.getProtocolManager().removePacketListener(packetListener);
        }
    }

    @Override
    public ModuleManager.CleanupResult execute() {
        ModuleManager.CleanupResult result = new ModuleManager.CleanupResult();
        // A disabled module returns an empty result without touching any world.
        if (!enabled) return result;

        for (World world : Bukkit.getWorlds()) {
            if (!Utils.isWorldAllowed(world)) continue;

            // Armor stand limiter
            if (cfg.isArmorStandLimiterEnabled()) {
                result.armorStandsRemoved += limitArmorStands(world);
            }

            // Crash item removal
            if (cfg.isCrashItemRemovalEnabled()) {
                removeCrashItems(world);
            }
        }
        return result;
    }

    // --- Core Logic ---

    /**
     * Enforces max armor stand count per chunk.
     * Removes unprotected armor stands in chunk entity order until the limit is met.
     */
    private int limitArmorStands(World world) {
        int maxPerChunk = cfg.getMaxArmorStandsPerChunk();
        int removed = 0;

        for (Chunk chunk : world.getLoadedChunks()) {
            List<ArmorStand> stands = new ArrayList<>();
            for (Entity e : chunk.getEntities()) {
                // Dead stands are left out so ones already removed do not count toward the limit.
                if (e instanceof ArmorStand as && !as.isDead()) stands.add(as);
            }

            if (stands.size() > maxPerChunk) {
                int excess = stands.size() - maxPerChunk;
                for (ArmorStand stand : stands) {
                    // Protected stands are skipped without lowering excess. Example: limit 5 and 8
                    // stands remove the first 3 unprotected ones in entity order. If fewer are
                    // unprotected, the chunk stays over the limit.
                    if (excess <= 0) break;
                    if (Utils.isArmorStandProtected(stand)) continue;
                    stand.remove();
                    excess--;
                    removed++;
                }
            }
        }

        return removed;
    }

    /**
     * AI Freeze: When TPS drops below threshold, freeze mobs of the configured types.
     * Once TPS recovers, all frozen mobs get their AI back.
     */
    @SuppressWarnings("deprecation")
    private void checkAndToggleAIFreeze() {
        double currentTps = tps.getCurrentTps();
        double threshold  = cfg.getAiFreezeTpsThreshold();
        List<String> freezeTypes = cfg.getAiFreezeTypes();

        // Below the threshold each run freezes newly matching mobs; at or above it, every frozen
        // mob is restored in one pass.
        if (currentTps < threshold) {
            // Freeze mobs
            int frozen = 0;
            for (World world : Bukkit.getWorlds()) {
                if (!Utils.isWorldAllowed(world)) continue;
                for (Entity e : world.getEntities()) {
                    if (e instanceof Mob mob
                            && freezeTypes.contains(e.getType().name())
                            && !frozenEntities.contains(e.getUniqueId())
                            && !Utils.isMobProtected(mob)) {
                        mob.setAI(false);
                        // The UUID is recorded so restore only re-enables mobs frozen here.
                        // Already-frozen mobs are skipped, so the broadcast count covers only new
                        // ones.
                        frozenEntities.add(e.getUniqueId());
                        frozen++;
                    }
                }
            }
            if (frozen > 0) {
                String msg = plugin.getConfigManager().getMessage("ai-frozen")
                        .replace("{0}", String.valueOf(frozen));
                Bukkit.broadcast(Utils.parse(msg));
            }
        } else {
            // Unfreeze mobs
            if (!frozenEntities.isEmpty()) {
                // Mobs in unloaded chunks keep their ids and get AI back on a later run, once
                // loaded; the broadcast goes only when a mob got its AI back.
                int frozenBefore = frozenEntities.size();
                restoreAllAI();
                if (frozenEntities.size() < frozenBefore) {
                    Bukkit.broadcast(Utils.parse(plugin.getConfigManager().getMessage("ai-unfrozen")));
                }
            }
        }
    }

    /**
     * Restores AI to the frozen entities that are loaded; the ids of the others are kept.
     */
    @SuppressWarnings("deprecation")
    private void restoreAllAI() {
        for (World world : Bukkit.getWorlds()) {
            for (Entity e : world.getEntities()) {
                // Every world is scanned, not only allowed ones, so mobs frozen in a world that is
                // no longer allowed still get AI back.
                if (frozenEntities.remove(e.getUniqueId())) {
                    if (e instanceof Mob mob) mob.setAI(true);
                }
            }
        }
    }

    /**
     * AI Throttling: Reduces pathfinding range of mobs dynamically
     * based on TPS. Uses follow-range attribute multiplied by factor.
     * Does NOT touch the goal system.
     */
    private void updateAIThrottle() {
        double currentTps = tps.getCurrentTps();
        double multiplier;

        // Tiers: TPS 19 or more uses the tps20 value, 17 to below 19 tps18, 14 to below 17 tps15,
        // below 14 tps10. For example, 18.2 uses tps18.
        if (currentTps >= 19.0)      multiplier = cfg.getAiThrottleTps20();
        else if (currentTps >= 17.0) multiplier = cfg.getAiThrottleTps18();
        else if (currentTps >= 14.0) multiplier = cfg.getAiThrottleTps15();
        else                         multiplier = cfg.getAiThrottleTps10();

        // Only apply if multiplier changed enough
        if (Math.abs(multiplier - currentPathfindingMultiplier) < 0.05) return;
        // The stored multiplier changes only when applied, so a stored 0.70 and a new 0.72 leave
        // both it and the mobs unchanged.
        currentPathfindingMultiplier = multiplier;

        for (World world : Bukkit.getWorlds()) {
            if (!Utils.isWorldAllowed(world)) continue;
            for (Entity e : world.getEntities()) {
                if (e instanceof Mob mob) {
                    AttributeInstance attr = mob.getAttribute(Attribute.FOLLOW_RANGE);
                    if (attr != null) {
                        // The multiplier applies to the default range, so tiers do not compound
                        // and TPS 19 or more gives the full range back.
                        double base = attr.getDefaultValue();
                        double target = base * multiplier;
                        // Only reduce, never increase above base
                        attr.setBaseValue(Math.min(base, target));
                    }
                }
            }
        }
    }

    /**
     * Removes dropped items that match known crash patterns.
     * Targets items with blocked display names or materials.
     */
    private void removeCrashItems(World world) {
        List<String> blockedNames    = cfg.getBlockedItemNames();
        List<String> blockedMaterials = cfg.getBlockedMaterials();

        for (Entity e : world.getEntities()) {
            if (!(e instanceof Item item)) continue;
            if (item.isDead()) continue;

            Material mat = item.getItemStack().getType();

            // Check by material
            if (blockedMaterials.contains(mat.name())) {
                logCrashItemRemoval(mat.name(), e.getLocation());
                item.remove();
                // A material match removes the item and skips the name check, so it is logged
                // once.
                continue;
            }

            // Check by display name content
            ItemMeta meta = item.getItemStack().getItemMeta();
            if (meta != null && meta.hasDisplayName()) {
                // The display name is serialized to legacy section text and stripped, so blocked
                // names are matched against plain text.
                String displayName = Utils.stripFormatting(
                        LegacyComponentSerializer.legacySection()
                                .serialize(meta.displayName()));
                for (String blocked : blockedNames) {
                    if (displayName.contains(blocked)) {
                        logCrashItemRemoval(mat.name(), e.getLocation());
                        item.remove();
                        // Stop at the first matching name so the item is logged and removed only
                        // once.
                        break;
                    }
                }
            }
        }
    }

    private void logCrashItemRemoval(String material, Location loc) {
        String msg = plugin.getConfigManager().getMessage("crash-item-removed")
                .replace("{0}", material)
                .replace("{1}", Utils.formatLocation(loc));
        plugin.getLogger().warning("[CrashItem] " + Utils.stripFormatting(msg));
        Bukkit.getOnlinePlayers().stream()
                .filter(p -> p.hasPermission("belrolix.admin"))
                .forEach(p -> p.sendMessage(Utils.parse(msg)));
    }

    /**
     * Registers the ProtocolLib packet listener for metadata throttling.
     * Cancels sending metadata packets for distant entities.
     */
    private void registerPacketListener() {
        ProtocolManager pm = plugin.getProtocolManager();
        int throttleTicks = cfg.getMetadataThrottleTicks();
        int throttleDist  = cfg.getThrottleDistance();

        // Squared distances avoid a square root per packet; a throttle distance of 32 gives 1024.
        int distSq = throttleDist * throttleDist;
        // A one-element array lets both the timer lambda and the adapter update the same counter
        // captured from a local.
        long[] tickCounter = {0}; // server ticks since the listener was registered

        // Update counter every server tick via scheduler
        packetTickTask = Bukkit.getScheduler().runTaskTimer(plugin, () -> tickCounter[0]++, 1L, 1L);

        packetListener = new PacketAdapter(plugin, PacketType.Play.Server.ENTITY_METADATA) {
            @Override
            public void onPacketSending(PacketEvent event) {
                // Both flags are checked on every packet, so disabling the module stops culling
                // while the listener stays registered.
                if (!enabled || !cfg.isPacketCullingEnabled()) return;

                // event.getPlayer() is the receiver of the packet
                Player receiver = event.getPlayer();
                if (receiver == null) return;

                // The packet's first integer field is read as the entity id.
                int entityId = event.getPacket().getIntegers().read(0);

                // Find the entity among the receiver's world entities
                Entity target = null;
                // Only the receiver's current world is scanned, once per packet; an id not found
                // there leaves target null and the packet passes.
                for (Entity e : receiver.getWorld().getEntities()) {
                    if (e.getEntityId() == entityId) { target = e; break; }
                }

                // Never cull metadata packets for unknown entities or players
                if (target == null || target instanceof Player) return;

                // Only cull for distant entities
                double distSqToPlayer = receiver.getLocation().distanceSquared(target.getLocation());
                // Entities closer than the throttle distance always get their metadata.
                if (distSqToPlayer < distSq) return;

                // Throttle: only allow packet through every N ticks
                if (tickCounter[0] % throttleTicks != 0) {
                    event.setCancelled(true);
                }
            }
        };

        pm.addPacketListener(packetListener);
        plugin.getLogger().info("[PacketCulling] Metadata throttle registered via ProtocolLib.");
    }

    public double getCurrentPathfindingMultiplier() { return currentPathfindingMultiplier; }
    public int    getFrozenEntityCount()             { return frozenEntities.size(); }
}

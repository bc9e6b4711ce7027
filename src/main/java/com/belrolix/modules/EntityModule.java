package com.belrolix.modules;

import com.belrolix.BelroLix;
import com.belrolix.core.ModuleManager;
import com.belrolix.util.ConfigManager;
import com.belrolix.util.Utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Chunk;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.World;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Trident;
import org.bukkit.persistence.PersistentDataType;

/**
 * Handles all entity-related cleanup: items, projectiles, mob culling, and mob stacking.
 *
 * <p>Each sub-feature can be independently toggled in the config:
 * <ul>
 *   <li>Item clearing — Removes ground items based on a whitelist/blacklist.</li>
 *   <li>Projectile management — Removes specific projectile types.
 *       Arrows and tridents that are not stuck in a block are skipped.</li>
 *   <li>Mob culling — Enforces per-chunk and per-world mob caps.
 *       Protected types and protected mobs are excluded.</li>
 *   <li>Mob stacking — Merges nearby identical mobs into a single "stack"
 *       entity, stored via PDC. Stack size renders in the entity's custom name.
 *       Stack size is capped at the configured maximum.</li>
 * </ul>
 */
public class EntityModule implements ModuleManager.OptimizationModule {

    private final BelroLix plugin;
    private final ConfigManager cfg;

    /** PersistentDataContainer key used to store the stack size on a mob. */
    private final NamespacedKey stackKey;

    private boolean enabled;

    public EntityModule(BelroLix plugin) {
        this.plugin   = plugin;
        this.cfg      = plugin.getConfigManager();
        // Stack sizes stored on mobs are read back through this key, so renaming it makes existing
        // stacks read as 1.
        this.stackKey = new NamespacedKey(plugin, "stack_size");
        // Read once here; later changes go through setEnabled, which also writes the new value
        // back to the config.
        this.enabled  = cfg.isEntityModuleEnabled();
    }

    @Override public String getName()       { return "Entity Management"; }
    @Override public String getConfigPath() { return "entity-management"; }
    @Override public boolean isEnabled()    { return enabled; }

    @Override
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        cfg.setModuleEnabled(getConfigPath() + ".enabled", enabled);
    }

    /**
     * Runs all enabled sub-tasks in order: item clearing, projectile clearing,
     * mob culling, mob stacking. Results are aggregated into a single
     * {@link ModuleManager.CleanupResult}.
     */
    @Override
    public ModuleManager.CleanupResult execute() {
        ModuleManager.CleanupResult result = new ModuleManager.CleanupResult();
        // When disabled, the new result is returned with nothing added to it.
        if (!enabled) return result;

        for (World world : Bukkit.getWorlds()) {
            // A world rejected by Utils.isWorldAllowed skips all four sub-tasks.
            if (!Utils.isWorldAllowed(world)) continue;

            // Ground item removal
            if (cfg.isItemClearEnabled()) {
                result.itemsRemoved += clearItems(world);
            }

            // Projectile cleanup
            if (cfg.isProjectileClearEnabled()) {
                result.projectilesCleared += clearProjectiles(world);
            }

            // Per-chunk and per-world mob limits
            if (cfg.isMobCullingEnabled()) {
                // Culling counts entities and never reads stack size, so a stacked mob counts as
                // one toward both limits.
                result.mobsCulled += cullMobs(world);
            }

            // Merge identical nearby mobs into a stack
            if (cfg.isMobStackingEnabled()) {
                // Stacking runs after culling, so mobs culled in this pass are never absorbed into
                // a stack.
                result.stacksMerged += stackMobs(world);
            }
        }
        return result;
    }

    // ─────────────────────────────────────────────────────────────────────────
    // Item clearing
    // ─────────────────────────────────────────────────────────────────────────

    /**
     * Removes dropped items from the given world based on the configured
     * item list mode:
     * <ul>
     *   <li><b>BLACKLIST</b> — removes all items except those in the list.</li>
     *   <li><b>WHITELIST</b> — removes only items in the list.</li>
     *   <li>Any other value — removes every dropped item regardless of material.</li>
     * </ul>
     */
    private int clearItems(World world) {
        // Only the mode ignores case; list entries are compared exactly against Material names,
        // which are upper case, such as "DIAMOND".
        String mode      = cfg.getItemListMode().toUpperCase();
        List<String> list = cfg.getItemList();
        int removed      = 0;

        List<Item> items = world.getEntitiesByClass(Item.class)
                .stream()
                .filter(i -> !i.isDead())
                .toList();

        // Collect first, remove afterwards
        List<Item> toRemove = new ArrayList<>();

        for (Item item : items) {
            Material mat    = item.getItemStack().getType();
            String   matName = mat.name();
            boolean  inList  = list.contains(matName);

            // With an empty list, WHITELIST removes nothing and BLACKLIST removes every item. An
            // unrecognised mode removes every item.
            boolean removeItem = switch (mode) {
                case "WHITELIST" -> inList;
                case "BLACKLIST" -> !inList;
                default          -> true;
            };

            if (removeItem) toRemove.add(item);
        }

        for (Item item : toRemove) {
            // An item may die between collection and removal, so it is checked again and only
            // actual removals are counted.
            if (!item.isDead()) {
                item.remove();
                removed++;
            }
        }
        return removed;
    }

    // ─────────────────────────────────────────────────────────────────────────
    // Projectile clearing
    // ─────────────────────────────────────────────────────────────────────────

    /**
     * Removes projectiles (arrows, snowballs, etc.) if they are
     * in the configured projectile type list.
     *
     * <p>{@link Arrow} and {@link Trident} entities are only removed
     * once they are stuck in a block; those still in flight are skipped.
     */
    private int clearProjectiles(World world) {
        // Entries must match EntityType names exactly, such as "ARROW" or "SNOWBALL".
        List<String> types     = cfg.getProjectileTypes();
        boolean keepNamed      = cfg.isProjectileKeepNamed();
        int removed            = 0;

        for (Entity entity : world.getEntities()) {
            if (entity.isDead()) continue;

            String typeName = entity.getType().name();
            if (!types.contains(typeName)) continue;

            // Respect the "keep-named" setting
            if (keepNamed && entity.customName() != null) continue;

            // Skip arrows/tridents that are not embedded in a block
            if (entity instanceof Arrow arrow && !arrow.isInBlock()) continue;
            // Listed types other than Arrow and Trident are removed whether or not they are still
            // in flight.
            if (entity instanceof Trident trident && !trident.isInBlock()) continue;

            entity.remove();
            removed++;
        }
        return removed;
    }

    // ─────────────────────────────────────────────────────────────────────────
    // Mob culling
    // ─────────────────────────────────────────────────────────────────────────

    /**
     * Reduces mob counts in a world to the configured limits:
     * <ol>
     *   <li><b>Per-world limit</b>: if total living mobs exceed
     *       the per-world limit, random excess mobs are removed.</li>
     *   <li><b>Per-chunk limit</b>: only when the world is within its limit,
     *       each loaded chunk whose mob count exceeds the per-chunk limit
     *       has random excess mobs removed.</li>
     * </ol>
     *
     * <p>The following are always excluded from culling:
     * <ul>
     *   <li>Players</li>
     *   <li>Types listed as protected mob types</li>
     *   <li>Mobs for which {@link Utils#isMobProtected} returns true</li>
     *   <li>Already-dead entities</li>
     * </ul>
     */
    private int cullMobs(World world) {
        int perChunkLimit  = cfg.getMobPerChunkLimit();
        int perWorldLimit  = cfg.getMobPerWorldLimit();
        List<String> protectedTypes = cfg.getProtectedMobTypes();
        int culled         = 0;

        // ── Step 1: enforce per-world limit ──────────────────────────────────
        List<LivingEntity> allMobs = world.getEntitiesByClass(LivingEntity.class)
                .stream()
                .filter(e -> !(e instanceof Player))
                .filter(e -> !protectedTypes.contains(e.getType().name()))
                .filter(e -> !Utils.isMobProtected(e))
                .filter(e -> !e.isDead())
                .toList();

        // Protected and dead mobs are not counted. Example: 250 counted mobs with a limit of 200
        // means 50 are removed.
        if (allMobs.size() > perWorldLimit) {
            // Shuffle so we don't always remove the same type/area
            List<LivingEntity> shuffled = new ArrayList<>(allMobs);
            Collections.shuffle(shuffled);
            int toRemove = shuffled.size() - perWorldLimit;
            for (int i = 0; i < toRemove && i < shuffled.size(); i++) {
                // A mob that died since the snapshot is skipped without being replaced, so fewer
                // than the excess may be removed.
                if (!shuffled.get(i).isDead()) {
                    shuffled.get(i).remove();
                    culled++;
                }
            }
            // Per-chunk limits are not checked in a run that hit the world limit
            return culled;
        }

        // ── Step 2: enforce per-chunk limits ─────────────────────────────────
        return cullPerChunk(world, perChunkLimit, protectedTypes);
    }

    /**
     * Iterates all loaded chunks in a world and removes excess mobs in any
     * chunk that exceeds the per-chunk limit.
     *
     * <p>The total mob count per chunk is used rather than per-type counts.
     */
    private int cullPerChunk(World world, int perChunkLimit, List<String> protectedTypes) {
        int culled = 0;

        for (Chunk chunk : world.getLoadedChunks()) {
            // Grouping by type only feeds the total and the flattened list; the limit applies to
            // all types together.
            Map<EntityType, List<LivingEntity>> byType = new HashMap<>();

            for (Entity e : chunk.getEntities()) {
                if (!(e instanceof LivingEntity le)) continue;
                if (e instanceof Player) continue;
                if (e.isDead()) continue;
                if (protectedTypes.contains(e.getType().name())) continue;
                if (Utils.isMobProtected(le)) continue;

                byType.computeIfAbsent(e.getType(), k -> new ArrayList<>()).add(le);
            }

            // Count non-protected mobs in this chunk
            int totalInChunk = byType.values().stream().mapToInt(List::size).sum();
            // Example: 30 counted mobs with a limit of 25 gives an excess of 5.
            if (totalInChunk <= perChunkLimit) continue;

            // ── Chunk exceeds limit: remove the excess ────────────────────────
            // Collect all mobs across all types, then shuffle and trim
            List<LivingEntity> allInChunk = byType.values().stream()
                    .flatMap(Collection::stream)
                    .sorted(Comparator.comparingInt(m -> m.getType().ordinal()))
                    .toList();

            int excess = totalInChunk - perChunkLimit;
            // Shuffle before removing to avoid always killing the same mob type
            List<LivingEntity> mutable = new ArrayList<>(allInChunk);
            Collections.shuffle(mutable);

            for (int i = 0; i < excess && i < mutable.size(); i++) {
                // Dead mobs are skipped without being replaced, as in the world step.
                if (!mutable.get(i).isDead()) {
                    mutable.get(i).remove();
                    culled++;
                }
            }
        }
        return culled;
    }

    // ─────────────────────────────────────────────────────────────────────────
    // Mob stacking
    // ─────────────────────────────────────────────────────────────────────────

    /**
     * Merges clusters of identical mobs into a single stacked entity.
     *
     * <p>Stack size is stored in the mob's PersistentDataContainer and displayed
     * in the custom name: {@code [x5] Zombie}. The stack never grows beyond
     * the configured maximum stack size.
     *
     * <p>Algorithm:
     * <ol>
     *   <li>Iterate all mobs in the world.</li>
     *   <li>If a mob is already part of a processed cluster, skip it.</li>
     *   <li>Find nearby non-protected mobs of the same type within the stack radius.</li>
     *   <li>Sum their stack sizes (including base). If the total would exceed the maximum,
     *       stop merging additional mobs for this cluster.</li>
     *   <li>Remove the absorbed mobs; update the base mob's stack size + name.</li>
     * </ol>
     */
    private int stackMobs(World world) {
        List<String> stackableTypes = cfg.getStackableTypes();
        int radius   = cfg.getStackRadius();
        int maxStack = cfg.getMaxStackSize();
        int merged   = 0;

        // Track which UUIDs have already been absorbed into a cluster this run
        Set<UUID> processedUUIDs = new HashSet<>();

        for (Entity entity : world.getEntities()) {
            // Absorbed mobs stay in this entity list, so the UUID set is what keeps them from
            // being used again as a base.
            if (entity.isDead() || processedUUIDs.contains(entity.getUniqueId())) continue;
            if (!(entity instanceof LivingEntity base)) continue;
            // Only the base is checked against the list. Absorbed mobs must have the same type, so
            // they are covered by the same entry.
            if (!stackableTypes.contains(entity.getType().name())) continue;
            if (Utils.isMobProtected(base)) continue;

            // Current stack size of the base mob (default: 1)
            int baseStack = getStackSize(base);
            // A full stack is never a base, and it can never be absorbed either, because any base
            // plus its size exceeds the cap.
            if (baseStack >= maxStack) continue;

            // Find nearby mobs of the same type
            List<Entity> nearby = entity.getNearbyEntities(radius, radius, radius);
            // Hitting the cap ends the whole cluster, even if later mobs would still fit. Example:
            // base 3, max 5, nearby stacks of 4 then 1: the loop stops at the 4, and the 1 is not
            // merged.
            for (Entity near : nearby) {
                if (near.isDead() || near.getType() != entity.getType()) continue;
                if (processedUUIDs.contains(near.getUniqueId())) continue;
                if (!(near instanceof LivingEntity nearLiving)) continue;
                if (Utils.isMobProtected(nearLiving)) continue;

                int nearStack = getStackSize(nearLiving);

                // Hard cap enforcement — never exceed max size
                if (baseStack + nearStack > maxStack) break;

                // Absorb the nearby mob into the base
                processedUUIDs.add(near.getUniqueId());
                // The absorbed mob's own name and stored data are lost; only its count is carried
                // into baseStack.
                near.remove();

                baseStack += nearStack;
                // This counts absorbed entities, not individual mobs. Absorbing two stacks of 3
                // adds 2.
                merged++;
            }

            // Update the base mob with the new total stack size
            if (baseStack > 1) {
                // Only sizes above 1 are written, so an un-stacked mob has no entry and reads as
                // the default of 1.
                setStackSize(base, baseStack);
                // Render the stack count in the entity's custom name
                base.customName(Utils.parse(
                        "<yellow>[<gold>x" + baseStack + "</gold>] <white>"
                        + formatEntityName(entity.getType().name())
                ));
                // Any custom name the base had before is replaced. The name is rewritten every run
                // for every stack above 1.
                base.setCustomNameVisible(true);
            }

            // Once finished, a base is marked so that a later base in this run cannot absorb it.
            processedUUIDs.add(entity.getUniqueId());
        }
        return merged;
    }

    /**
     * Reads the stack size from an entity's PersistentDataContainer.
     * Returns 1 (un-stacked) if no value is stored.
     */
    private int getStackSize(LivingEntity entity) {
        return entity.getPersistentDataContainer()
                .getOrDefault(stackKey, PersistentDataType.INTEGER, 1);
    }

    /** Writes the stack size to the entity's PersistentDataContainer. */
    private void setStackSize(LivingEntity entity, int size) {
        entity.getPersistentDataContainer()
                .set(stackKey, PersistentDataType.INTEGER, size);
    }

    /**
     * Formats {@code ZOMBIE} → {@code "Zombie"} or {@code CAVE_SPIDER} → {@code "Cave Spider"}.
     */
    private String formatEntityName(String typeName) {
        // Each underscore-separated part must be non-empty, because charAt(0) throws on an empty
        // part.
        String[] words = typeName.toLowerCase().split("_");
        StringBuilder sb = new StringBuilder();
        for (String word : words) {
            if (!sb.isEmpty()) sb.append(" ");
            sb.append(Character.toUpperCase(word.charAt(0)));
            sb.append(word.substring(1));
        }
        return sb.toString();
    }

    /** Returns the {@link NamespacedKey} used for stack size PDC storage. */
    public NamespacedKey getStackKey() { return stackKey; }
}

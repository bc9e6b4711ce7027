/*
 * Keeps the four cleanup modules in a key-ordered registry, creates them anew on each loadModules
 * call, and runs the enabled ones in registration order. Their counts are summed into one
 * CleanupResult. Until loadModules runs, the map is empty and the typed getters return null. The
 * same instances are reached through the map by key and through the typed getters used by the GUI.
 * Toggling by key changes only a module's runtime flag.
 */
package com.belrolix.core;

import com.belrolix.BelroLix;
import com.belrolix.modules.AntiLagModule;
import com.belrolix.modules.EntityModule;
import com.belrolix.modules.PhysicsModule;
import com.belrolix.modules.WorldModule;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Registry and executor for all optimization modules.
 */
public class ModuleManager {

    private final BelroLix plugin;
    /**
     * The map is insertion-ordered, so iteration and executeAll follow registration order: entity,
     * physics, world, antilag.
     */
    private final Map<String, OptimizationModule> modules = new LinkedHashMap<>();

    // Module references for GUI toggling
    private EntityModule entityModule;
    /**
     * Like entityModule, these references are replaced on every loadModules call, together with
     * the map entries.
     */
    private PhysicsModule physicsModule;
    private WorldModule worldModule;
    private AntiLagModule antiLagModule;

    /**
     * Interface all cleanup modules must implement.
     */
    public interface OptimizationModule {
        /** Unique identifier for this module. */
        String getName();
        /** Config key used in config.yml. */
        String getConfigPath();
        /** Is this module currently enabled (runtime toggle)? */
        boolean isEnabled();
        /** Toggle this module on/off at runtime. */
        void setEnabled(boolean enabled);
        /** Execute this module's cleanup. */
        CleanupResult execute();
        /** Called when the module is loaded. */
        default void onLoad() {}
        /** Called when unloading. */
        default void onUnload() {}
    }

    public ModuleManager(BelroLix plugin) {
        this.plugin = plugin;
    }

    /**
     * Instantiate and load all modules.
     */
    public void loadModules() {
        // Cleanup previous modules
        for (OptimizationModule mod : modules.values()) {
            // Each onUnload failure is swallowed, so one module cannot stop the others from
            // unloading or the reload from continuing.
            try { mod.onUnload(); } catch (Exception ignored) {}
        }
        // Clearing before registering means the same four keys are re-put with fresh instances
        // rather than leaving stale entries behind.
        modules.clear();

        entityModule = new EntityModule(plugin);
        physicsModule = new PhysicsModule(plugin);
        worldModule = new WorldModule(plugin);
        antiLagModule = new AntiLagModule(plugin);

        register("entity", entityModule);
        register("physics", physicsModule);
        register("world", worldModule);
        register("antilag", antiLagModule);

        // A module whose onLoad throws is only logged. It stays in the map and still takes part in
        // executeAll.
        for (OptimizationModule mod : modules.values()) {
            try {
                mod.onLoad();
                plugin.getLogger().info(String.format("Module [%s] loaded — %s",
                        mod.getName(), mod.isEnabled() ? "ENABLED" : "DISABLED"));
            } catch (Exception e) {
                plugin.getLogger().warning("Module [" + mod.getName() + "] failed to load: " + e.getMessage());
            }
        }
    }

    private void register(String key, OptimizationModule module) {
        modules.put(key, module);
    }

    /**
     * Execute all enabled modules and return aggregated result.
     */
    public CleanupResult executeAll() {
        CleanupResult total = new CleanupResult();
        for (OptimizationModule mod : modules.values()) {
            // Disabled modules add nothing. A module that throws, or returns null so that merge
            // fails, is logged and skipped, and later modules still run.
            if (!mod.isEnabled()) continue;
            try {
                CleanupResult result = mod.execute();
                total.merge(result);
            } catch (Exception e) {
                plugin.getLogger().warning("Error in module [" + mod.getName() + "]: " + e.getMessage());
            }
        }
        return total;
    }

    /** Toggle a module by key (e.g. "entity", "physics"). Returns new state, or null if unknown. */
    public Boolean toggleModule(String key) {
        // The return is a boxed Boolean so that an unknown key can come back as null instead of a
        // state.
        OptimizationModule mod = modules.get(key);
        if (mod == null) return null;
        // The new state is the opposite of the current flag. For example, a module that is enabled
        // becomes disabled and false is returned.
        boolean newState = !mod.isEnabled();
        mod.setEnabled(newState);
        return newState;
    }

    public void setModuleEnabled(String key, boolean enabled) {
        OptimizationModule mod = modules.get(key);
        // Unknown keys are ignored silently, unlike toggleModule, which reports them with null.
        if (mod != null) mod.setEnabled(enabled);
    }

    /**
     * Returns the registry map itself, so changes made through it affect the modules that
     * executeAll runs.
     */
    public Map<String, OptimizationModule> getModules() { return modules; }
    public OptimizationModule getModule(String key) { return modules.get(key); }

    public EntityModule getEntityModule() { return entityModule; }
    public PhysicsModule getPhysicsModule() { return physicsModule; }
    public WorldModule getWorldModule() { return worldModule; }
    public AntiLagModule getAntiLagModule() { return antiLagModule; }

    // ----------------------------------------------------------------
    // Cleanup result container
    // ----------------------------------------------------------------

    public static class CleanupResult {
        public int itemsRemoved = 0;
        public int mobsCulled = 0;
        public int projectilesCleared = 0;
        public int chunksUnloaded = 0;
        public int armorStandsRemoved = 0;
        public int stacksMerged = 0;

        /**
         * Adds the counts field by field. For example, 5 items from one module plus 3 from another
         * give itemsRemoved 8.
         */
        public void merge(CleanupResult other) {
            itemsRemoved += other.itemsRemoved;
            mobsCulled += other.mobsCulled;
            projectilesCleared += other.projectilesCleared;
            chunksUnloaded += other.chunksUnloaded;
            armorStandsRemoved += other.armorStandsRemoved;
            stacksMerged += other.stacksMerged;
        }

        @Override
        public String toString() {
            return String.format(
                    "Items=%d, Mobs=%d, Projectiles=%d, Chunks=%d, ArmorStands=%d, Stacks=%d",
                    itemsRemoved, mobsCulled, projectilesCleared, chunksUnloaded,
                    armorStandsRemoved, stacksMerged);
        }
    }
}

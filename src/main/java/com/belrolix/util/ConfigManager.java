/*
 * Wraps config.yml and messages.yml from the plugin data folder as Bukkit YAML configurations.
 * loadAll must run before any getter, because every getter reads the loaded config or messages
 * object directly. The getters re-read the in-memory YAML on each call and supply a hard-coded
 * default when a key is absent, so a reload through loadAll takes effect on the next read. Changes
 * made through setModuleEnabled or getConfig stay in memory until saveConfig writes them back to
 * the recorded file.
 */
package com.belrolix.util;

import com.belrolix.BelroLix;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

public class ConfigManager {

    private final BelroLix plugin;
    /**
     * Null until loadAll succeeds, so calling any getter before loading throws.
     */
    private FileConfiguration config;
    private FileConfiguration messages;
    /**
     * Set by loadFile and used only by the save methods. saveFile does nothing while these are
     * null.
     */
    private File configFile;
    private File messagesFile;

    public ConfigManager(BelroLix plugin) {
        this.plugin = plugin;
    }

    /**
     * Each field is assigned only after its load returns. If the first load throws, both fields
     * keep their previous values. If only the second throws, config is replaced but messages keeps
     * its old value.
     */
    public boolean loadAll() {
        try {
            config = loadFile("config.yml");
            messages = loadFile("messages.yml");
            return config != null && messages != null;
        } catch (Exception e) {
            plugin.getLogger().log(Level.SEVERE, "Failed to load configuration files!", e);
            return false;
        }
    }

    private FileConfiguration loadFile(String name) {
        File file = new File(plugin.getDataFolder(), name);
        // Copies the bundled default when the file is missing. saveResource is called with
        // replace=false, and only when the file is absent, so an existing file is never
        // overwritten.
        if (!file.exists()) {
            plugin.saveResource(name, false);
            plugin.getLogger().info("Created default " + name);
        }
        // Bukkit's loader logs a malformed file and returns an empty configuration instead of
        // throwing. The getters then return their defaults.
        YamlConfiguration cfg = YamlConfiguration.loadConfiguration(file);
        // Only these two names record their File, so other names can be loaded but never saved.
        if (name.equals("config.yml")) configFile = file;
        if (name.equals("messages.yml")) messagesFile = file;
        return cfg;
    }

    public void saveConfig() {
        saveFile(config, configFile, "config.yml");
    }

    public void saveMessages() {
        saveFile(messages, messagesFile, "messages.yml");
    }

    private void saveFile(FileConfiguration cfg, File file, String name) {
        // Saving before a load has finished is a silent no-op.
        if (cfg == null || file == null) return;
        try {
            cfg.save(file);
        } catch (IOException e) {
            // A write failure is only logged. The in-memory values stay as they were set.
            plugin.getLogger().log(Level.SEVERE, "Could not save " + name, e);
        }
    }

    // -------------------------------------------------------------------------
    // Typed Getters
    // -------------------------------------------------------------------------

    public String getWorldFilterMode() {
        // The mode string is returned as stored, with no case normalisation or validation against
        // known modes.
        return config.getString("world-filter.mode", "BLACKLIST");
    }

    public List<String> getFilteredWorlds() {
        // A missing key yields an empty list, not null.
        return config.getStringList("world-filter.worlds");
    }

    public boolean isScheduleEnabled() {
        return config.getBoolean("cleanup-schedule.enabled", true);
    }

    public int getCleanupInterval() {
        // Seconds. NotificationManager divides the seconds remaining by this value to fill the
        // warning boss bar.
        return config.getInt("cleanup-schedule.interval", 300);
    }

    public List<Integer> getWarningTimes() {
        // Copied into a new list, so a caller may change the result without touching the loaded
        // configuration. A missing key gives an empty list.
        List<Integer> result = new ArrayList<>();
        for (int w : config.getIntegerList("cleanup-schedule.warnings")) {
            result.add(w);
        }
        return result;
    }

    // Entity Management
    public boolean isEntityModuleEnabled() { return config.getBoolean("entity-management.enabled", true); }

    // Item Clear
    public boolean isItemClearEnabled() { return config.getBoolean("entity-management.item-clear.enabled", true); }
    public String getItemListMode() { return config.getString("entity-management.item-clear.list-mode", "BLACKLIST"); }
    public List<String> getItemList() { return config.getStringList("entity-management.item-clear.items"); }

    // Projectile Clear
    public boolean isProjectileClearEnabled() { return config.getBoolean("entity-management.projectile-clear.enabled", true); }
    public boolean isProjectileKeepNamed() { return config.getBoolean("entity-management.projectile-clear.keep-named", true); }
    public List<String> getProjectileTypes() { return config.getStringList("entity-management.projectile-clear.types"); }

    // Mob Culling
    public boolean isMobCullingEnabled() { return config.getBoolean("entity-management.mob-culling.enabled", true); }
    public boolean isCullingRespectNamed() { return config.getBoolean("entity-management.mob-culling.respect-named", true); }
    public boolean isCullingRespectTamed() { return config.getBoolean("entity-management.mob-culling.respect-tamed", true); }
    /**
     * The per-chunk default is 10 and the per-world default is 500. Nothing here checks that one
     * is below the other.
     */
    public int getMobPerChunkLimit() { return config.getInt("entity-management.mob-culling.per-chunk-limit", 10); }
    public int getMobPerWorldLimit() { return config.getInt("entity-management.mob-culling.per-world-limit", 500); }
    public List<String> getProtectedMobTypes() { return config.getStringList("entity-management.mob-culling.protected-types"); }

    // Mob Stacking
    public boolean isMobStackingEnabled() { return config.getBoolean("entity-management.mob-stacking.enabled", true); }
    public int getStackRadius() { return config.getInt("entity-management.mob-stacking.stack-radius", 5); }
    public int getMaxStackSize() { return config.getInt("entity-management.mob-stacking.max-stack-size", 50); }
    public List<String> getStackableTypes() { return config.getStringList("entity-management.mob-stacking.stackable-types"); }

    // Physics & Redstone
    public boolean isPhysicsModuleEnabled() { return config.getBoolean("physics-redstone.enabled", true); }
    public boolean isRedstoneClockEnabled() { return config.getBoolean("physics-redstone.redstone-clock.enabled", true); }
    public int getMaxPulsesPerSecond() { return config.getInt("physics-redstone.redstone-clock.max-pulses-per-second", 10); }
    /**
     * Returned raw with default "BREAK". Interpreting the value is up to the caller.
     */
    public String getRedstoneClockAction() { return config.getString("physics-redstone.redstone-clock.action", "BREAK"); }
    public boolean isRedstoneAlertAdmins() { return config.getBoolean("physics-redstone.redstone-clock.alert-admins", true); }
    public boolean isTntLimiterEnabled() { return config.getBoolean("physics-redstone.tnt-limiter.enabled", true); }
    public int getTntMaxPerTick() { return config.getInt("physics-redstone.tnt-limiter.max-per-tick", 5); }
    public int getTntMaxTotal() { return config.getInt("physics-redstone.tnt-limiter.max-total", 50); }
    public boolean isFallingBlockEnabled() { return config.getBoolean("physics-redstone.falling-block.enabled", true); }
    public int getFallingBlockMaxPerChunk() { return config.getInt("physics-redstone.falling-block.max-per-chunk", 20); }

    // World Optimization
    public boolean isWorldModuleEnabled() { return config.getBoolean("world-optimization.enabled", true); }
    public boolean isChunkUnloadingEnabled() { return config.getBoolean("world-optimization.chunk-unloading.enabled", true); }
    public int getChunkIdleTime() { return config.getInt("world-optimization.chunk-unloading.idle-time", 60); }
    public int getChunkCheckInterval() { return config.getInt("world-optimization.chunk-unloading.check-interval", 300); }
    public boolean isTileEntityLimiterEnabled() { return config.getBoolean("world-optimization.tile-entity-limiter.enabled", false); }
    public int getMaxHoppersPerChunk() { return config.getInt("world-optimization.tile-entity-limiter.max-hoppers-per-chunk", 24); }
    public int getMaxChestsPerChunk() { return config.getInt("world-optimization.tile-entity-limiter.max-chests-per-chunk", 64); }
    public int getMaxFurnacesPerChunk() { return config.getInt("world-optimization.tile-entity-limiter.max-furnaces-per-chunk", 16); }
    public int getMaxDispensersPerChunk() { return config.getInt("world-optimization.tile-entity-limiter.max-dispensers-per-chunk", 16); }
    public boolean isHopperOptimizerEnabled() { return config.getBoolean("world-optimization.hopper-optimizer.enabled", true); }
    public int getHopperTickRate() { return config.getInt("world-optimization.hopper-optimizer.tick-rate", 16); }
    public int getHopperTransferAmount() { return config.getInt("world-optimization.hopper-optimizer.transfer-amount", 1); }

    // Anti-Lag
    public boolean isAntiLagModuleEnabled() { return config.getBoolean("anti-lag.enabled", true); }
    public boolean isArmorStandLimiterEnabled() { return config.getBoolean("anti-lag.armor-stand-limiter.enabled", true); }
    public int getMaxArmorStandsPerChunk() { return config.getInt("anti-lag.armor-stand-limiter.max-per-chunk", 20); }
    public boolean isArmorStandRespectNamed() { return config.getBoolean("anti-lag.armor-stand-limiter.respect-named", true); }
    public boolean isAiFreezeEnabled() { return config.getBoolean("anti-lag.ai-freeze.enabled", true); }
    /**
     * Read as a double, so a YAML integer such as 15 also works.
     */
    public double getAiFreezeTpsThreshold() { return config.getDouble("anti-lag.ai-freeze.tps-threshold", 15.0); }
    public List<String> getAiFreezeTypes() { return config.getStringList("anti-lag.ai-freeze.freeze-types"); }
    public boolean isCrashItemRemovalEnabled() { return config.getBoolean("anti-lag.crash-item-removal.enabled", true); }

    public List<String> getBlockedItemNames() {
        return config.getStringList("anti-lag.crash-item-removal.blocked-names");
    }

    public List<String> getBlockedMaterials() {
        return config.getStringList("anti-lag.crash-item-removal.blocked-materials");
    }

    public boolean isPacketCullingEnabled() { return config.getBoolean("anti-lag.packet-culling.enabled", true); }
    public int getMetadataThrottleTicks() { return config.getInt("anti-lag.packet-culling.metadata-throttle-ticks", 5); }
    public int getThrottleDistance() { return config.getInt("anti-lag.packet-culling.throttle-distance", 48); }
    public boolean isAiThrottlingEnabled() { return config.getBoolean("anti-lag.ai-throttling.enabled", true); }
    /**
     * Four values are read under keys named for TPS levels 20, 18, 15 and 10. Their defaults fall
     * from 1.0 to 0.25 as the level drops.
     */
    public double getAiThrottleTps20() { return config.getDouble("anti-lag.ai-throttling.tps-20", 1.0); }
    public double getAiThrottleTps18() { return config.getDouble("anti-lag.ai-throttling.tps-18", 0.75); }
    public double getAiThrottleTps15() { return config.getDouble("anti-lag.ai-throttling.tps-15", 0.5); }
    public double getAiThrottleTps10() { return config.getDouble("anti-lag.ai-throttling.tps-10", 0.25); }
    public boolean isMemoryGcEnabled() { return config.getBoolean("anti-lag.memory-gc.enabled", false); }
    public int getGcIntervalMinutes() { return config.getInt("anti-lag.memory-gc.interval-minutes", 30); }
    public int getGcMinPlayersOnline() { return config.getInt("anti-lag.memory-gc.min-players-online", 3); }

    // Notifications
    public boolean isWarningChatEnabled(int warnTime) {
        // The warning time forms part of the key, so 30 reads
        // notifications.warnings.30.chat.enabled. A time with no section of its own gets every
        // channel on, YELLOW and SOLID.
        return config.getBoolean("notifications.warnings." + warnTime + ".chat.enabled", true);
    }

    public boolean isWarningActionBarEnabled(int warnTime) {
        return config.getBoolean("notifications.warnings." + warnTime + ".actionbar.enabled", true);
    }

    public boolean isWarningBossBarEnabled(int warnTime) {
        return config.getBoolean("notifications.warnings." + warnTime + ".bossbar.enabled", true);
    }

    public String getWarningBossBarColor(int warnTime) {
        return config.getString("notifications.warnings." + warnTime + ".bossbar.color", "YELLOW");
    }

    public String getWarningBossBarStyle(int warnTime) {
        // The default "SOLID" is not one of the SEGMENTED names NotificationManager maps, so it
        // becomes a plain progress bar.
        return config.getString("notifications.warnings." + warnTime + ".bossbar.style", "SOLID");
    }

    public boolean isOnClearChatEnabled() { return config.getBoolean("notifications.on-clear.chat.enabled", true); }
    public boolean isOnClearActionBarEnabled() { return config.getBoolean("notifications.on-clear.actionbar.enabled", true); }
    public boolean isOnClearBossBarEnabled() { return config.getBoolean("notifications.on-clear.bossbar.enabled", true); }
    public String getOnClearBossBarColor() { return config.getString("notifications.on-clear.bossbar.color", "RED"); }
    public String getOnClearBossBarStyle() { return config.getString("notifications.on-clear.bossbar.style", "SOLID"); }
    /**
     * Seconds. The caller multiplies this by 20 to get the scheduler delay in ticks.
     */
    public int getOnClearBossBarDuration() { return config.getInt("notifications.on-clear.bossbar.display-duration", 3); }

    // Performance
    public int getAsyncBatchSize() { return config.getInt("performance.async-batch-size", 100); }
    public int getAsyncBatchDelay() { return config.getInt("performance.async-batch-delay", 1); }

    // Set a module's enabled flag and save the config
    public void setModuleEnabled(String path, boolean value) {
        config.set(path, value);
        saveConfig();
    }

    /**
     * Returns the live object. Edits made through it are seen by the getters at once and written
     * by the next saveConfig.
     */
    public FileConfiguration getConfig() { return config; }
    public FileConfiguration getMessages() { return messages; }

    public String getMessage(String key) {
        // A missing key produces visible red text naming the key, instead of null.
        String msg = messages.getString(key, "<red>Missing message: " + key);
        String prefix = messages.getString("prefix", "[UCL] ");
        // Replaces every "<prefix>", so "<prefix>Done" becomes "[UCL] Done" when messages.yml has
        // no prefix entry.
        return msg.replace("<prefix>", prefix);
    }
}

/*
 * Acts as the Bukkit plugin entry point: it builds and owns every subsystem and hands them to the
 * rest of the code through getters and a static instance. onEnable wires them in a fixed order:
 * configuration first, then optional-dependency detection, TPS monitoring, modules, notifications,
 * GUIs, listeners, the /ucl command and finally the cleanup scheduler. reload rebuilds only the
 * configuration, modules, notification manager and cleanup task. onDisable tears down what exists,
 * checking each field for null because enable can stop early.
 */
package com.belrolix;

import com.comphenix.protocol.ProtocolLibrary;
import com.comphenix.protocol.ProtocolManager;
import com.belrolix.commands.CommandHandler;
import com.belrolix.core.CleanupTask;
import com.belrolix.core.ModuleManager;
import com.belrolix.core.TPSMonitor;
import com.belrolix.gui.AdminDashboard;
import com.belrolix.gui.GUIManager;
import com.belrolix.listeners.EventListeners;
import com.belrolix.notification.NotificationManager;
import com.belrolix.util.ConfigManager;

import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * BelroLix — Main Plugin Class
 */
public final class BelroLix extends JavaPlugin {

    /**
     * Holds the running plugin for static access through getInstance; it stays null until onEnable
     * starts.
     */
    private static BelroLix instance;

    // Core systems
    private ConfigManager configManager;
    private TPSMonitor tpsMonitor;
    private ModuleManager moduleManager;
    private NotificationManager notificationManager;
    private CleanupTask cleanupTask;

    // GUI systems
    private GUIManager guiManager;
    private AdminDashboard adminDashboard;

    // ProtocolLib
    private ProtocolManager protocolManager;

    // Plugin state
    private boolean floodgateEnabled = false;
    /**
     * Both flags are set only by detectSoftDependencies, so they stay false unless the dependency
     * is present and, for ProtocolLib, initialises without throwing.
     */
    private boolean protocolLibEnabled = false;

    @Override
    public void onEnable() {
        // Assigned before any subsystem is constructed, so getInstance is non-null for the whole
        // enable sequence.
        instance = this;
        long startTime = System.currentTimeMillis();

        // ── Banner ──────────────────────────────────────────────
        printBanner();

        // ── Config ──────────────────────────────────────────────
        getLogger().info("Loading configuration files...");
        configManager = new ConfigManager(this);
        // On failure the plugin disables itself and returns, leaving every later field null;
        // onDisable and the accessors must cope with that.
        if (!configManager.loadAll()) {
            getLogger().severe("Failed to load configuration! Disabling plugin.");
            Bukkit.getPluginManager().disablePlugin(this);
            return;
        }

        // ── Detect optional dependencies ─────────────────────────
        detectSoftDependencies();

        // ── TPS Monitor ──────────────────────────────────────────
        getLogger().info("Starting TPS monitor...");
        // Started before the /ucl command is registered, so getTpsMonitor is already populated
        // when /ucl tps first reads it.
        tpsMonitor = new TPSMonitor(this);
        tpsMonitor.start();

        // ── Modules ──────────────────────────────────────────────
        getLogger().info("Initializing module manager...");
        moduleManager = new ModuleManager(this);
        moduleManager.loadModules();

        // ── Notification Manager ─────────────────────────────────
        getLogger().info("Initializing notification manager...");
        notificationManager = new NotificationManager(this);

        // ── GUI ──────────────────────────────────────────────────
        getLogger().info("Initializing GUI systems...");
        guiManager = new GUIManager(this);
        adminDashboard = new AdminDashboard(this);

        // ── Event Listeners ──────────────────────────────────────
        getLogger().info("Registering event listeners...");
        // One EventListeners instance receives all of its events, with this plugin as owner.
        Bukkit.getPluginManager().registerEvents(new EventListeners(this), this);

        // ── Commands ─────────────────────────────────────────────
        getLogger().info("Registering commands...");
        registerCommands();

        // ── Cleanup Task ─────────────────────────────────────────
        getLogger().info("Starting cleanup scheduler...");
        // Created last, after the modules and notification manager it is built alongside; reload
        // replaces it with a fresh instance rather than restarting this one.
        cleanupTask = new CleanupTask(this);
        cleanupTask.start();

        // Wall-clock time of the whole enable sequence; a start at 1000 ms and a finish at 1250 ms
        // logs "enabled in 250ms".
        long elapsed = System.currentTimeMillis() - startTime;
        getLogger().info(String.format("BelroLix v%s enabled in %dms. Ready!",
                getDescription().getVersion(), elapsed));
    }

    @Override
    public void onDisable() {
        // Cancel repeating tasks
        if (cleanupTask != null) cleanupTask.cancel();
        // The null checks matter when onEnable returned early after a config failure, because none
        // of these objects exist then.
        if (notificationManager != null) notificationManager.removeAllBossBars();
        if (guiManager != null) guiManager.closeAll();
        if (tpsMonitor != null) tpsMonitor.stop();

        getLogger().info("BelroLix disabled. Goodbye!");
    }

    /**
     * Returns true only if the config loads and no exception escapes; any exception is logged and
     * reported as false. The old cleanup task is cancelled and boss bars are removed before the
     * config load, so those steps take effect even when this returns false.
     */
    public boolean reload() {
        try {
            if (cleanupTask != null) cleanupTask.cancel();
            if (notificationManager != null) notificationManager.removeAllBossBars();

            if (!configManager.loadAll()) return false;
            // GUI objects, the TPS monitor and dependency flags are kept as they are; only
            // modules, notifications and cleanup are rebuilt here.
            moduleManager.loadModules();
            notificationManager = new NotificationManager(this);
            cleanupTask = new CleanupTask(this);
            cleanupTask.start();
            return true;
        } catch (Exception e) {
            getLogger().log(Level.SEVERE, "Error during reload!", e);
            return false;
        }
    }

    /**
     * Checks each dependency by the plugin name it registers under; a missing plugin only logs and
     * leaves the related flag false.
     */
    private void detectSoftDependencies() {
        // Floodgate detection (Bedrock support)
        if (Bukkit.getPluginManager().getPlugin("floodgate") != null) {
            floodgateEnabled = true;
            getLogger().info("[Dependency] Floodgate detected — Bedrock Form UI enabled.");
        } else {
            getLogger().info("[Dependency] Floodgate not found — Bedrock players will use chest GUI.");
        }

        // ProtocolLib detection
        if (Bukkit.getPluginManager().getPlugin("ProtocolLib") != null) {
            // If ProtocolLib is installed but getProtocolManager throws, protocolManager stays
            // null and protocolLibEnabled stays false.
            try {
                protocolManager = ProtocolLibrary.getProtocolManager();
                protocolLibEnabled = true;
                getLogger().info("[Dependency] ProtocolLib detected — Packet culling enabled.");
            } catch (Exception e) {
                getLogger().warning("[Dependency] ProtocolLib found but failed to initialize: " + e.getMessage());
            }
        } else {
            getLogger().info("[Dependency] ProtocolLib not found — Packet culling disabled.");
        }
    }

    /**
     * A single CommandHandler serves as both executor and tab completer; getCommand returns null
     * when plugin.yml does not declare "ucl".
     */
    private void registerCommands() {
        CommandHandler handler = new CommandHandler(this);
        PluginCommand uclCommand = getCommand("ucl");
        if (uclCommand != null) {
            uclCommand.setExecutor(handler);
            uclCommand.setTabCompleter(handler);
        } else {
            getLogger().severe("Failed to register /ucl command! Check plugin.yml.");
        }
    }

    /**
     * The banner text is fixed, unlike the ready message, which reads the version from the plugin
     * description; the section-sign codes colour it in the console.
     */
    private void printBanner() {
        String[] banner = {
            "",
            "  \u00a76\u2554\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2557",
            "  \u00a76\u2551  \u00a7eUltClearLagg \u00a76v1.0.0        \u00a76\u2551",
            "  \u00a76\u2551  \u00a77Performance Optimization    \u00a76\u2551",
            "  \u00a76\u2551  \u00a77Engine for MC 1.21.x        \u00a76\u2551",
            "  \u00a76\u255a\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u255d",
            ""
        };
        for (String line : banner) {
            Bukkit.getConsoleSender().sendMessage(line);
        }
    }

    // ── Accessors ────────────────────────────────────────────────────────────

    public static BelroLix getInstance() { return instance; }
    public ConfigManager getConfigManager() { return configManager; }
    /**
     * These getters return null for any subsystem not yet built, for example after a failed config
     * load.
     */
    public TPSMonitor getTpsMonitor() { return tpsMonitor; }
    public ModuleManager getModuleManager() { return moduleManager; }
    public NotificationManager getNotificationManager() { return notificationManager; }
    public CleanupTask getCleanupTask() { return cleanupTask; }
    public GUIManager getGuiManager() { return guiManager; }
    public AdminDashboard getAdminDashboard() { return adminDashboard; }
    /**
     * Null unless ProtocolLib initialised; callers should check isProtocolLibEnabled first.
     */
    public ProtocolManager getProtocolManager() { return protocolManager; }
    public boolean isFloodgateEnabled() { return floodgateEnabled; }
    public boolean isProtocolLibEnabled() { return protocolLibEnabled; }
}

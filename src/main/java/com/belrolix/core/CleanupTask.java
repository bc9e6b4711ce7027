/*
 * Counts down once per second on the Bukkit scheduler, sends warnings at the configured seconds,
 * and at zero starts a cleanup through ModuleManager and reports it through NotificationManager.
 * start begins the count and cancel stops it. triggerCleanup also serves manual runs, and its
 * executing flag keeps a second cleanup from starting while one is queued or running.
 */
package com.belrolix.core;

import com.belrolix.BelroLix;
import com.belrolix.notification.NotificationManager;
import com.belrolix.util.ConfigManager;

import java.util.List;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.scheduler.BukkitTask;

/**
 * Manages the scheduled cleanup sequence with warnings and execution.
 */
public class CleanupTask {

    private final BelroLix plugin;
    private final ConfigManager cfg;
    private final NotificationManager notifications;
    private final ModuleManager modules;

    private BukkitTask countdownTask;
    /**
     * Seconds left until the next cleanup. It is shared by the timer, manual callers and the
     * getters.
     */
    private volatile int countdown;
    private volatile boolean executing = false;

    private List<Integer> warningSeconds;

    public CleanupTask(BelroLix plugin) {
        this.plugin = plugin;
        this.cfg = plugin.getConfigManager();
        this.notifications = plugin.getNotificationManager();
        this.modules = plugin.getModuleManager();
    }

    /**
     * Start the scheduled cleanup countdown.
     */
    public void start() {
        if (!cfg.isScheduleEnabled()) {
            plugin.getLogger().info("Cleanup schedule is disabled in config.");
            return;
        }

        // The warning list is read only here, while the interval is read again at each reset
        // below. A changed warning list therefore needs start to run again.
        this.warningSeconds = cfg.getWarningTimes();
        this.countdown = cfg.getCleanupInterval();

        // Main countdown runs every second
        countdownTask = Bukkit.getScheduler().runTaskTimer(plugin, () -> {
            // This is checked before the zero test, so a warning time of 0 fires in the same
            // second as the cleanup.
            if (warningSeconds.contains(countdown)) {
                notifications.sendWarning(countdown);
            }

            // With an interval of N, the cleanup fires on the (N+1)th run, after N counts down to
            // 0. The count resets even if a cleanup is still executing, so that cycle is skipped.
            if (countdown <= 0) {
                if (!executing) {
                    triggerCleanup(false);
                }
                countdown = cfg.getCleanupInterval();
            } else {
                countdown--;
            }
        }, 20L, 20L); // Every 1 second

        plugin.getLogger().info(String.format(
                "Cleanup scheduler started. Interval: %ds, Warnings at: %s",
                cfg.getCleanupInterval(), warningSeconds
        ));
    }

    /**
     * Cancel the scheduled task.
     */
    public void cancel() {
        if (countdownTask != null) {
            countdownTask.cancel();
            countdownTask = null;
        }
    }

    /**
     * Execute cleanup immediately.
     * @param manual true if triggered by a player/command
     */
    public void triggerCleanup(boolean manual) {
        if (executing) {
            plugin.getLogger().info("Cleanup already in progress — skipping.");
            return;
        }

        // The flag is set before scheduling, so a second call arriving before the queued body runs
        // is already rejected.
        executing = true;
        plugin.getLogger().info(manual ? "Manual cleanup triggered." : "Scheduled cleanup executing...");

        // Must run on main thread since Bukkit world operations require it
        Bukkit.getScheduler().runTask(plugin, () -> {
            try {
                ModuleManager.CleanupResult result = modules.executeAll();
                notifications.sendClearComplete(result);
                plugin.getLogger().info("Cleanup complete: " + result.toString());
            } catch (Exception e) {
                plugin.getLogger().log(Level.SEVERE, "Error during cleanup!", e);
            } finally {
                // The flag is cleared in finally, so a throwing module or notification still lets
                // later cleanups run.
                executing = false;
            }
        });
    }

    public int getCountdown() { return countdown; }
    public boolean isExecuting() { return executing; }

    /** Set the remaining seconds until the next cleanup (never below zero). */
    public void setCountdown(int seconds) { this.countdown = Math.max(0, seconds); }
}

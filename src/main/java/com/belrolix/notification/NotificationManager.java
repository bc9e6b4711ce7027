/*
 * Turns cleanup countdowns and results into Adventure components and delivers them to online
 * players. sendWarning and sendClearComplete each fill a message template and parse it once, then
 * loop over online players and pick each channel by config switches. Both routes go through
 * showOrUpdateBossBar, which reuses one bar per player and cancels any pending removal. A clear
 * result schedules a timed removal through scheduleBarRemoval. The two maps are shared state;
 * onPlayerQuit and removeAllBossBars empty them, so a departed player's bar or timer does not
 * linger.
 */
package com.belrolix.notification;

import com.belrolix.BelroLix;
import com.belrolix.core.ModuleManager;
import com.belrolix.util.ConfigManager;
import com.belrolix.util.Utils;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.kyori.adventure.bossbar.BossBar;
import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Sends cleanup warnings and results by chat, action bar and boss bar to players holding
 * belrolix.notify. Each player has at most one boss bar and at most one pending removal task,
 * both keyed by UUID.
 */
public class NotificationManager {

    private final BelroLix plugin;
    private final ConfigManager cfg;
    /**
     * Holds the bar currently shown to each player, so later warnings change that bar in place
     * instead of showing a second one.
     */
    private final Map<UUID, BossBar> activeBossBars = new HashMap<>();
    /**
     * Bukkit task ids of pending timed removals. An entry leaves the map when its task runs, when
     * a new bar update cancels it, on quit, or in removeAllBossBars.
     */
    private final Map<UUID, Integer> clearBarTaskIds = new HashMap<>();

    public NotificationManager(BelroLix plugin) {
        this.plugin = plugin;
        this.cfg = plugin.getConfigManager();
    }

    // -------------------------------------------------------------------------
    // Warning Notifications
    // -------------------------------------------------------------------------

    public void sendWarning(int secondsRemaining) {
        // {0} takes the seconds left, so a template "Clear in {0}s" at 30 becomes "Clear in 30s".
        // All three channels use the same substitution.
        String rawMsg = cfg.getMessage("warning").replace("{0}", String.valueOf(secondsRemaining));
        String rawActionBar = cfg.getMessage("warning-actionbar").replace("{0}", String.valueOf(secondsRemaining));
        String rawBossBar = cfg.getMessage("warning-bossbar").replace("{0}", String.valueOf(secondsRemaining));

        Component chatComponent = Utils.parse(rawMsg);
        Component actionBarComponent = Utils.parse(rawActionBar);
        Component bossBarComponent = Utils.parse(rawBossBar);

        // Colour and style are read under the section for this exact warning time, so each
        // countdown step can look different.
        BossBar.Color bbColor = parseBossBarColor(cfg.getWarningBossBarColor(secondsRemaining));
        BossBar.Overlay bbStyle = parseBossBarStyle(cfg.getWarningBossBarStyle(secondsRemaining));

        int totalInterval = cfg.getCleanupInterval();
        // Shows the share of the interval that remains, clamped to 0..1. For example, 60 of 300
        // gives 0.2, and a warning time of 400 with an interval of 300 gives a full bar rather
        // than an invalid progress.
        float progress = Math.max(0f, Math.min(1f, (float) secondsRemaining / totalInterval));

        // The components are built once before this loop and reused for every player.
        for (Player player : Bukkit.getOnlinePlayers()) {
            if (!player.hasPermission("belrolix.notify")) continue;

            if (cfg.isWarningChatEnabled(secondsRemaining)) {
                player.sendMessage(chatComponent);
            }

            if (cfg.isWarningActionBarEnabled(secondsRemaining)) {
                player.sendActionBar(actionBarComponent);
            }

            if (cfg.isWarningBossBarEnabled(secondsRemaining)) {
                showOrUpdateBossBar(player, bossBarComponent, bbColor, bbStyle, progress);
            }
        }
    }

    // -------------------------------------------------------------------------
    // Cleanup Complete Notifications
    // -------------------------------------------------------------------------

    public void sendClearComplete(ModuleManager.CleanupResult result) {
        // Only the chat template gets counts: {0} items, {1} mobs, {2} projectiles. The action bar
        // and boss bar texts are sent unchanged.
        String rawChat = cfg.getMessage("clear-complete")
                .replace("{0}", String.valueOf(result.itemsRemoved))
                .replace("{1}", String.valueOf(result.mobsCulled))
                .replace("{2}", String.valueOf(result.projectilesCleared));

        String rawActionBar = cfg.getMessage("clear-complete-actionbar");
        String rawBossBar = cfg.getMessage("clear-complete-bossbar");

        Component chatComp = Utils.parse(rawChat);
        Component actionBarComp = Utils.parse(rawActionBar);
        Component bossBarComp = Utils.parse(rawBossBar);

        BossBar.Color bbColor = parseBossBarColor(cfg.getOnClearBossBarColor());
        BossBar.Overlay bbStyle = parseBossBarStyle(cfg.getOnClearBossBarStyle());
        int duration = cfg.getOnClearBossBarDuration();

        for (Player player : Bukkit.getOnlinePlayers()) {
            if (!player.hasPermission("belrolix.notify")) continue;

            if (cfg.isOnClearChatEnabled()) {
                player.sendMessage(chatComp);
            }

            if (cfg.isOnClearActionBarEnabled()) {
                player.sendActionBar(actionBarComp);
            }

            if (cfg.isOnClearBossBarEnabled()) {
                // showOrUpdateBossBar runs first because it cancels any pending removal. Calling
                // scheduleBarRemoval before it would cancel the timer just registered.
                showOrUpdateBossBar(player, bossBarComp, bbColor, bbStyle, 1.0f);
                scheduleBarRemoval(player, duration);
            } else {
                // With no clear bar to replace it, the last warning bar goes now.
                removeBossBar(player);
            }
        }
    }

    // -------------------------------------------------------------------------
    // BossBar Management (Adventure)
    // -------------------------------------------------------------------------

    private void showOrUpdateBossBar(Player player, Component text, BossBar.Color color, BossBar.Overlay overlay, float progress) {
        UUID uuid = player.getUniqueId();

        // Cancel any pending removal
        if (clearBarTaskIds.containsKey(uuid)) {
            // remove returns the stored id, so one call both drops the entry and supplies the id
            // to cancel.
            Bukkit.getScheduler().cancelTask(clearBarTaskIds.remove(uuid));
        }

        BossBar bar = activeBossBars.get(uuid);
        // A player is sent the bar only the first time. After that the existing bar is changed in
        // place.
        if (bar == null) {
            bar = BossBar.bossBar(text, progress, color, overlay);
            activeBossBars.put(uuid, bar);
            player.showBossBar(bar);
        } else {
            bar.name(text);
            bar.progress(progress);
            bar.color(color);
            bar.overlay(overlay);
        }
    }

    private void scheduleBarRemoval(Player player, int delaySeconds) {
        UUID uuid = player.getUniqueId();
        int taskId = Bukkit.getScheduler().runTaskLater(plugin, () -> {
            removeBossBar(player);
            clearBarTaskIds.remove(uuid);
        }, delaySeconds * 20L).getTaskId();
        // Recorded after scheduling so that a later update or quit can cancel the task by this id.
        clearBarTaskIds.put(uuid, taskId);
    }

    /**
     * Does nothing when the player has no bar. It leaves any pending removal task scheduled, and
     * that task then finds nothing to hide.
     */
    public void removeBossBar(Player player) {
        BossBar bar = activeBossBars.remove(player.getUniqueId());
        if (bar != null) {
            player.hideBossBar(bar);
        }
    }

    public void removeAllBossBars() {
        // Only online players' bars are hidden. Every pending timer is then cancelled, whoever it
        // belongs to.
        for (Player player : Bukkit.getOnlinePlayers()) {
            BossBar bar = activeBossBars.remove(player.getUniqueId());
            if (bar != null) {
                player.hideBossBar(bar);
            }
        }
        clearBarTaskIds.values().forEach(Bukkit.getScheduler()::cancelTask);
        clearBarTaskIds.clear();
    }

    /**
     * Drops the player's entries without hiding anything, because they are leaving. Cancelling the
     * timer keeps it from running later with a stale Player reference.
     */
    public void onPlayerQuit(Player player) {
        activeBossBars.remove(player.getUniqueId());
        Integer taskId = clearBarTaskIds.remove(player.getUniqueId());
        if (taskId != null) {
            Bukkit.getScheduler().cancelTask(taskId);
        }
    }

    // -------------------------------------------------------------------------
    // Helpers
    // -------------------------------------------------------------------------

    private BossBar.Color parseBossBarColor(String name) {
        try {
            // Upper-casing lets "red" match RED. Any unknown name falls back to YELLOW.
            return BossBar.Color.valueOf(name.toUpperCase());
        } catch (IllegalArgumentException e) {
            return BossBar.Color.YELLOW;
        }
    }

    private BossBar.Overlay parseBossBarStyle(String name) {
        // Config uses SEGMENTED_n names, which map to Adventure's NOTCHED_n. Any other value,
        // including the default "SOLID", gives the plain PROGRESS overlay.
        switch (name.toUpperCase()) {
            case "SEGMENTED_6":  return BossBar.Overlay.NOTCHED_6;
            case "SEGMENTED_10": return BossBar.Overlay.NOTCHED_10;
            case "SEGMENTED_12": return BossBar.Overlay.NOTCHED_12;
            case "SEGMENTED_20": return BossBar.Overlay.NOTCHED_20;
            default:             return BossBar.Overlay.PROGRESS;
        }
    }

    /**
     * Send a formatted chat message to a specific sender.
     */
    public void send(CommandSender sender, String messageKey, Object... replacements) {
        String raw = cfg.getMessage(messageKey);
        // Replacements are positional. send(sender, "key", "world", 5) puts "world" in {0} and "5"
        // in {1}.
        for (int i = 0; i < replacements.length; i++) {
            raw = raw.replace("{" + i + "}", String.valueOf(replacements[i]));
        }
        sender.sendMessage(Utils.parse(raw));
    }
}

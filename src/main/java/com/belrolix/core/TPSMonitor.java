package com.belrolix.core;

import com.belrolix.BelroLix;

import java.util.ArrayDeque;
import java.util.Deque;

import org.bukkit.Bukkit;
import org.bukkit.scheduler.BukkitTask;

/**
 * Monitors real-time TPS and MSPT using a rolling window.
 * Updates every tick (20 times/second) for accurate readings.
 */
public class TPSMonitor {

    /** Number of samples to keep (1 minute = 60 seconds = 1200 ticks, but we sample per-second). */
    private static final int SAMPLES_1M = 60;
    /**
     * These windows hold 300 and 900 one-second samples, which is 5 and 15 minutes. Until a window
     * fills, its average covers only the samples collected so far.
     */
    private static final int SAMPLES_5M = 300;
    private static final int SAMPLES_15M = 900;

    private final BelroLix plugin;
    private BukkitTask task;

    private final Deque<Integer> samples1m = new ArrayDeque<>(SAMPLES_1M + 1);
    private final Deque<Integer> samples5m = new ArrayDeque<>(SAMPLES_5M + 1);
    private final Deque<Integer> samples15m = new ArrayDeque<>(SAMPLES_15M + 1);

    /** Counts ticks since last sampling (20 ticks = 1 second). */
    private int ticksThisSecond = 0;
    /**
     * Each window reads 20.0 until its first sample arrives.
     */
    private volatile double tps1m = 20.0;
    private volatile double tps5m = 20.0;
    private volatile double tps15m = 20.0;
    private volatile double mspt = 0.0;
    private long lastSecondTime = System.nanoTime();
    private BukkitTask secondTask;

    public TPSMonitor(BelroLix plugin) {
        this.plugin = plugin;
    }

    public void start() {
        // Sample every tick for accurate MSPT, aggregate per second
        task = Bukkit.getScheduler().runTaskTimer(plugin, () -> {
            // MSPT is the server's mean tick work time, without the idle wait between ticks
            mspt = Bukkit.getAverageTickTime();

            ticksThisSecond++;
        }, 0L, 1L); // Every tick

        // Every second: push the tick count into the rolling windows
        secondTask = Bukkit.getScheduler().runTaskTimer(plugin, () -> {
            // This task itself runs every 20 ticks, so the count is scaled to the real time passed
            // and capped at 20.
            long now = System.nanoTime();
            int ticks = (int) Math.min(20, Math.round(ticksThisSecond * 1_000_000_000.0 / (now - lastSecondTime)));
            lastSecondTime = now;
            ticksThisSecond = 0;

            pushSample(samples1m, ticks, SAMPLES_1M);
            pushSample(samples5m, ticks, SAMPLES_5M);
            pushSample(samples15m, ticks, SAMPLES_15M);

            tps1m = calculateTps(samples1m);
            tps5m = calculateTps(samples5m);
            tps15m = calculateTps(samples15m);
        }, 20L, 20L); // Every second
    }

    public void stop() {
        if (task != null) task.cancel();
        if (secondTask != null) secondTask.cancel();
    }

    private void pushSample(Deque<Integer> queue, int ticks, int maxSize) {
        // Keeps only the newest maxSize samples, dropping the oldest first.
        queue.addLast(ticks);
        while (queue.size() > maxSize) {
            queue.pollFirst();
        }
    }

    /**
     * The result is the mean ticks per second, capped at 20. For example, samples 20, 20 and 18
     * give 19.33.
     */
    private double calculateTps(Deque<Integer> queue) {
        if (queue.isEmpty()) return 20.0;
        long sum = 0;
        for (int sample : queue) {
            sum += sample;
        }
        // Each sample = ticks in 1 second. Max is 20.
        return Math.min(20.0, sum / (double) queue.size());
    }

    public double getTps1m() { return tps1m; }
    public double getTps5m() { return tps5m; }
    public double getTps15m() { return tps15m; }
    public double getMspt() { return mspt; }
    /**
     * This is the same value as the 1-minute window.
     */
    public double getCurrentTps() { return tps1m; }
}

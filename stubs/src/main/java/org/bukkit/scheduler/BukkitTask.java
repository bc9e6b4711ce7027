// Stand-in for the Paper server API, written from the calls the BelroLix plugin makes.
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

/**
 * A scheduled task, run once or every period ticks.
 */
public class BukkitTask {

    private final int taskId;
    final Plugin owner;
    final Runnable work;
    final long period;
    final boolean async;
    long nextTick;
    private volatile boolean cancelled;

    BukkitTask(int taskId, Plugin owner, Runnable work, long nextTick, long period, boolean async) {
        this.taskId = taskId;
        this.owner = owner;
        this.work = work;
        this.nextTick = nextTick;
        this.period = period;
        this.async = async;
    }

    public int getTaskId() { return taskId; }
    public boolean isCancelled() { return cancelled; }
    public void cancel() { cancelled = true; }
}

// Stand-in for the Paper server API, written from the calls the BelroLix plugin makes.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

/**
 * Runs tasks by server tick: synchronous ones on the main thread at their tick, asynchronous
 * ones on worker threads from their tick on. A delay below one tick means the next tick.
 */
public class BukkitScheduler {

    private final List<BukkitTask> tasks = new ArrayList<>();
    private final ExecutorService workers = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "Scheduler worker");
        thread.setDaemon(true);
        return thread;
    });
    private int nextId = 1;
    private long currentTick;

    public BukkitTask runTask(Plugin plugin, Runnable task) { return schedule(plugin, task, 0, 0, false); }
    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) { return schedule(plugin, task, delay, 0, false); }
    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        return schedule(plugin, task, delay, period, false);
    }
    public BukkitTask runTaskAsynchronously(Plugin plugin, Runnable task) { return schedule(plugin, task, 0, 0, true); }
    public BukkitTask runTaskTimerAsynchronously(Plugin plugin, Runnable task, long delay, long period) {
        return schedule(plugin, task, delay, period, true);
    }

    private synchronized BukkitTask schedule(Plugin plugin, Runnable task, long delay, long period, boolean async) {
        BukkitTask scheduled = new BukkitTask(nextId++, plugin, task, currentTick + Math.max(1, delay), period, async);
        tasks.add(scheduled);
        return scheduled;
    }

    public synchronized void cancelTask(int taskId) {
        tasks.stream().filter(t -> t.getTaskId() == taskId).forEach(BukkitTask::cancel);
    }

    public synchronized void cancelTasks(Plugin plugin) {
        tasks.stream().filter(t -> t.owner == plugin).forEach(BukkitTask::cancel);
    }

    /** Runs the tasks due at this tick; a task that throws is logged and the rest still run. */
    public void runDue(long tick) {
        List<BukkitTask> due;
        synchronized (this) {
            currentTick = tick;
            tasks.removeIf(BukkitTask::isCancelled);
            due = tasks.stream().filter(t -> t.nextTick <= tick).toList();
            for (BukkitTask task : due) {
                if (task.period > 0) task.nextTick += task.period;
                else tasks.remove(task);
            }
        }
        for (BukkitTask task : due) {
            if (task.isCancelled()) continue;
            if (task.async) workers.execute(() -> run(task));
            else run(task);
        }
    }

    private void run(BukkitTask task) {
        try {
            task.work.run();
        } catch (RuntimeException e) {
            Bukkit.getConsoleSender().print("[WARNING] Task #" + task.getTaskId() + " generated an exception: " + e);
        }
    }

    public void shutdown() { workers.shutdownNow(); }
}

// Stand-in for the Paper server (the host, not served here): a scheduler driven by ticks that the host advances; async tasks run on the tick too, in order.
package org.bukkit.stub;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

/**
 * Keeps tasks in one list and runs them only when tick() is called, each on the calling thread;
 * asynchronous tasks run there too, in order, unlike Bukkit, which runs them on a thread pool.
 */
public class StubScheduler implements BukkitScheduler {
    private final List<Task> tasks = new ArrayList<>();
    private final AtomicInteger ids = new AtomicInteger();
    private long currentTick;

    /** Advances one tick and runs every task that is due. */
    public void tick() {
        List<Task> due = new ArrayList<>();
        synchronized (this) {
            currentTick++;
            for (Task task : tasks) if (task.nextRun <= currentTick) due.add(task);
        }
        for (Task task : due) {
            if (task.cancelled) continue;
            try {
                task.runnable.run();
            } catch (Throwable t) {
                task.owner.getLogger().severe("Task #" + task.id + " threw " + t);
                t.printStackTrace();
            }
            synchronized (this) {
                if (task.period > 0 && !task.cancelled) task.nextRun = currentTick + task.period;
                else task.cancel();
            }
        }
    }

    private synchronized BukkitTask schedule(Plugin plugin, Runnable runnable, long delay, long period, boolean sync) {
        Task task = new Task(ids.incrementAndGet(), plugin, runnable, currentTick + Math.max(1, delay), period, sync);
        tasks.add(task);
        return task;
    }

    @Override public BukkitTask runTask(Plugin plugin, Runnable task) { return schedule(plugin, task, 0, 0, true); }
    @Override public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) { return schedule(plugin, task, delay, 0, true); }
    @Override public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) { return schedule(plugin, task, delay, period, true); }
    @Override public BukkitTask runTaskAsynchronously(Plugin plugin, Runnable task) { return schedule(plugin, task, 0, 0, false); }
    @Override public BukkitTask runTaskLaterAsynchronously(Plugin plugin, Runnable task, long delay) { return schedule(plugin, task, delay, 0, false); }
    @Override public BukkitTask runTaskTimerAsynchronously(Plugin plugin, Runnable task, long delay, long period) { return schedule(plugin, task, delay, period, false); }

    @Override
    public synchronized void cancelTask(int taskId) {
        for (Task task : new ArrayList<>(tasks)) if (task.id == taskId) task.cancel();
    }

    @Override
    public synchronized void cancelTasks(Plugin plugin) {
        for (Task task : new ArrayList<>(tasks)) if (task.owner == plugin) task.cancel();
    }

    @Override
    public synchronized boolean isCurrentlyRunning(int taskId) { return false; }

    private final class Task implements BukkitTask {
        final int id;
        final Plugin owner;
        final Runnable runnable;
        final long period;
        final boolean sync;
        long nextRun;
        volatile boolean cancelled;

        Task(int id, Plugin owner, Runnable runnable, long nextRun, long period, boolean sync) {
            this.id = id; this.owner = owner; this.runnable = runnable; this.nextRun = nextRun; this.period = period; this.sync = sync;
        }

        @Override public int getTaskId() { return id; }
        @Override public Plugin getOwner() { return owner; }
        @Override public boolean isSync() { return sync; }
        @Override public boolean isCancelled() { return cancelled; }

        @Override
        public void cancel() {
            cancelled = true;
            synchronized (StubScheduler.this) { tasks.remove(this); }
        }
    }
}

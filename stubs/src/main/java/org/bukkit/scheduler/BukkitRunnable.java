// Stand-in for the Paper API (not served here): a runnable that schedules itself.
package org.bukkit.scheduler;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

public abstract class BukkitRunnable implements Runnable {
    private BukkitTask task;

    public synchronized boolean isCancelled() { return task != null && task.isCancelled(); }
    /**
     * Before scheduling, cancel does nothing and getTaskId gives -1; Paper throws
     * IllegalStateException in both cases.
     */
    public synchronized void cancel() { if (task != null) task.cancel(); }
    public synchronized int getTaskId() { return task == null ? -1 : task.getTaskId(); }

    /**
     * Scheduling again just replaces the task, where Paper throws IllegalStateException.
     */
    private synchronized BukkitTask set(BukkitTask task) { this.task = task; return task; }

    public BukkitTask runTask(Plugin plugin) { return set(Bukkit.getScheduler().runTask(plugin, this)); }
    public BukkitTask runTaskLater(Plugin plugin, long delay) { return set(Bukkit.getScheduler().runTaskLater(plugin, this, delay)); }
    public BukkitTask runTaskTimer(Plugin plugin, long delay, long period) { return set(Bukkit.getScheduler().runTaskTimer(plugin, this, delay, period)); }
    public BukkitTask runTaskAsynchronously(Plugin plugin) { return set(Bukkit.getScheduler().runTaskAsynchronously(plugin, this)); }
    public BukkitTask runTaskLaterAsynchronously(Plugin plugin, long delay) { return set(Bukkit.getScheduler().runTaskLaterAsynchronously(plugin, this, delay)); }
    public BukkitTask runTaskTimerAsynchronously(Plugin plugin, long delay, long period) { return set(Bukkit.getScheduler().runTaskTimerAsynchronously(plugin, this, delay, period)); }
}

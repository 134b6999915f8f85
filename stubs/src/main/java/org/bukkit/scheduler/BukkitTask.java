// Stand-in for Paper's API: a scheduled task.
package org.bukkit.scheduler;

import java.util.function.Consumer;

import org.bukkit.plugin.Plugin;

/**
 * A class here; Bukkit's BukkitTask is an interface that also has isSync.
 */
public class BukkitTask {
    private static int nextId = 1;
    private final int id = nextId++;
    private final Plugin owner;
    final Consumer<BukkitTask> body;
    final long period;
    long next;
    private boolean cancelled;

    BukkitTask(Plugin owner, Consumer<BukkitTask> body, long next, long period) { this.owner = owner; this.body = body; this.next = next; this.period = period; }

    public int getTaskId() { return id; }
    public Plugin getOwner() { return owner; }
    public void cancel() { cancelled = true; }
    public boolean isCancelled() { return cancelled; }
}

// Stand-in for Paper's API: tasks run on ticks (async ones too); delay 0 is the next tick.
package org.bukkit.scheduler;

import java.util.*;
import java.util.function.Consumer;

import org.bukkit.plugin.Plugin;
import standin.StandIn;

public class BukkitScheduler {
    private final List<BukkitTask> tasks = new ArrayList<>();
    private long now;

    /**
     * No check that the plugin is enabled; Bukkit throws IllegalPluginAccessException for a
     * disabled one.
     */
    private BukkitTask add(Plugin p, Consumer<BukkitTask> body, long delay, long period) {
        BukkitTask t = new BukkitTask(p, body, now + Math.max(1, delay), period);
        tasks.add(t);
        return t;
    }

    public BukkitTask runTask(Plugin p, Runnable r) { return runTaskLater(p, r, 0); }
    public BukkitTask runTaskLater(Plugin p, Runnable r, long delay) { return add(p, t -> r.run(), delay, 0); }
    public BukkitTask runTaskTimer(Plugin p, Runnable r, long delay, long period) { return add(p, t -> r.run(), delay, Math.max(1, period)); }
    public void runTaskTimer(Plugin p, Consumer<? super BukkitTask> c, long delay, long period) { add(p, c::accept, delay, Math.max(1, period)); }
    public BukkitTask runTaskLaterAsynchronously(Plugin p, Runnable r, long delay) { return runTaskLater(p, r, delay); }
    public void cancelTasks(Plugin p) { tasks.forEach(t -> { if (t.getOwner() == p) t.cancel(); }); }

    public void tick() {
        now++;
        for (BukkitTask t : new ArrayList<>(tasks)) {
            if (t.isCancelled() || t.next > now) continue;
            try { t.body.accept(t); } catch (Throwable x) { StandIn.error("task " + t.getTaskId() + " of " + t.getOwner().getName(), x); }
            if (t.period > 0) t.next = now + t.period; else t.cancel();
        }
        tasks.removeIf(BukkitTask::isCancelled);
    }
}

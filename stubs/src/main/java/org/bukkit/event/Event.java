// Stand-in for Paper's API: events; only Cancellable ones offer the flag.
package org.bukkit.event;

public abstract class Event {
    /**
     * Bukkit's Event has no such flag; only Cancellable events carry one.
     */
    private boolean cancelled;

    public boolean isCancelled() { return cancelled; }
    public void setCancelled(boolean c) { cancelled = c; }
}

// Stand-in for Paper's API: the player ends at getTo().
package org.bukkit.event.player;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;

public class PlayerMoveEvent extends PlayerEvent implements Cancellable {
    private final Location from;
    private Location to;

    public PlayerMoveEvent(Player p, Location from, Location to) { super(p); this.from = from; this.to = to; }

    public Location getFrom() { return from; }
    public Location getTo() { return to; }
    /**
     * Unchecked here; Bukkit rejects null locations and worlds.
     */
    public void setTo(Location l) { to = l; }
}

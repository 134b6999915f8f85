// Stand-in for Paper's API: a dead player coming back.
package org.bukkit.event.player;

import org.bukkit.Location;
import org.bukkit.entity.Player;

public class PlayerRespawnEvent extends PlayerEvent {
    private Location at;

    public PlayerRespawnEvent(Player p, Location at) { super(p); this.at = at; }

    public Location getRespawnLocation() { return at; }
    public void setRespawnLocation(Location l) { at = l; }
}

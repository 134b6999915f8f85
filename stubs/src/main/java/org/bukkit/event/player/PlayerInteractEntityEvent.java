// Stand-in for Paper's API: a player using an entity or an item (never fired here).
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;

public class PlayerInteractEntityEvent extends PlayerEvent implements Cancellable {
    /**
     * Bukkit's also takes the clicked entity.
     */
    public PlayerInteractEntityEvent(Player p) { super(p); }
}

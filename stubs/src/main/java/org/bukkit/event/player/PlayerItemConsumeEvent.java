// Stand-in for Paper's API: a player using an entity or an item (never fired here).
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;

public class PlayerItemConsumeEvent extends PlayerEvent implements Cancellable {
    /**
     * Bukkit's also takes the consumed item.
     */
    public PlayerItemConsumeEvent(Player p) { super(p); }
}

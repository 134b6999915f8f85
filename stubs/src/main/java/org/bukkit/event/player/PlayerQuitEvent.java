// Stand-in for Paper's API: a player joining or leaving.
package org.bukkit.event.player;

import org.bukkit.entity.Player;

public class PlayerQuitEvent extends PlayerEvent {
    public PlayerQuitEvent(Player p) { super(p); }
}

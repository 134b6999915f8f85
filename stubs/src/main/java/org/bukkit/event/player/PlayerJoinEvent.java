// Stand-in for Paper's API: a player joining or leaving.
package org.bukkit.event.player;

import org.bukkit.entity.Player;

public class PlayerJoinEvent extends PlayerEvent {
    public PlayerJoinEvent(Player p) { super(p); }
}

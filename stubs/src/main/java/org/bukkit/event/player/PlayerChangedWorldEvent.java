// Stand-in for Paper's API: a player changing worlds (never fired: there is one world).
package org.bukkit.event.player;

import org.bukkit.entity.Player;

public class PlayerChangedWorldEvent extends PlayerEvent {
    public PlayerChangedWorldEvent(Player p) { super(p); }
}

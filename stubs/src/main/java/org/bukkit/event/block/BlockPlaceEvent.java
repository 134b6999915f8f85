// Stand-in for Paper's API: a player changing a block (never fired here).
package org.bukkit.event.block;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.player.PlayerEvent;

public class BlockPlaceEvent extends PlayerEvent implements Cancellable {
    /**
     * Bukkit's is a BlockEvent carrying the placed block.
     */
    public BlockPlaceEvent(Player p) { super(p); }
}

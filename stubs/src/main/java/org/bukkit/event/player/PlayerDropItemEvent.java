// Stand-in for Paper's API: a player dropping the held item (Q).
package org.bukkit.event.player;

import org.bukkit.entity.*;
import org.bukkit.event.Cancellable;

public class PlayerDropItemEvent extends PlayerEvent implements Cancellable {
    private final Item drop;

    public PlayerDropItemEvent(Player p, Item drop) { super(p); this.drop = drop; }

    public Item getItemDrop() { return drop; }
}

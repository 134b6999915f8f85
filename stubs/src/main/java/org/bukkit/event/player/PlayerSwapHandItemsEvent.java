// Stand-in for Paper's API: F; the items are those after the swap.
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.inventory.ItemStack;

public class PlayerSwapHandItemsEvent extends PlayerEvent implements Cancellable {
    /**
     * Final here; Bukkit's event has setters for both.
     */
    private final ItemStack main, off;

    public PlayerSwapHandItemsEvent(Player p, ItemStack main, ItemStack off) { super(p); this.main = main; this.off = off; }

    public ItemStack getMainHandItem() { return main; }
    public ItemStack getOffHandItem() { return off; }
}

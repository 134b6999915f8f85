// Stand-in for Paper's API: a click with the item in a hand.
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.block.Action;
import org.bukkit.inventory.*;

public class PlayerInteractEvent extends PlayerEvent implements Cancellable {
    private final Action action;
    private final ItemStack item;
    private final EquipmentSlot hand;

    /**
     * No clicked block or face here, unlike Bukkit's event.
     */
    public PlayerInteractEvent(Player p, Action action, ItemStack item, EquipmentSlot hand) {
        super(p); this.action = action; this.item = item; this.hand = hand;
    }

    public Action getAction() { return action; }
    public ItemStack getItem() { return item; }
    public EquipmentSlot getHand() { return hand; }
}

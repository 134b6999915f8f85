// Stand-in for Paper's API: a click in the open inventory.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.*;
import org.bukkit.inventory.Inventory;

public class InventoryClickEvent extends Event implements Cancellable {
    private final Inventory top, clicked;
    private final int slot;
    private final boolean shift;
    private final HumanEntity who;

    public InventoryClickEvent(Inventory top, Inventory clicked, int slot, boolean shift, HumanEntity who) {
        this.top = top; this.clicked = clicked; this.slot = slot; this.shift = shift; this.who = who;
    }

    public Inventory getInventory() { return top; }
    public Inventory getClickedInventory() { return clicked; }
    /**
     * Bukkit's also gives raw slot, click type, cursor and current item.
     */
    public int getSlot() { return slot; }
    public boolean isShiftClick() { return shift; }
    public HumanEntity getWhoClicked() { return who; }
}

// Stand-in for Paper's API: a drag across slots (never fired here).
package org.bukkit.event.inventory;

import org.bukkit.event.*;
import org.bukkit.inventory.Inventory;

public class InventoryDragEvent extends Event implements Cancellable {
    private final Inventory top;

    public InventoryDragEvent(Inventory top) { this.top = top; }

    /**
     * Bukkit's also gives the dragged slots.
     */
    public Inventory getInventory() { return top; }
}

// Stand-in for Paper's API: the open inventory.
package org.bukkit.inventory;

public class InventoryView {
    private final Inventory top;

    public InventoryView(Inventory top) { this.top = top; }

    public Inventory getTopInventory() { return top; }
}

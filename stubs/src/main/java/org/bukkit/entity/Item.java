// Stand-in for Paper's API: a dropped item lying in the world.
package org.bukkit.entity;

import org.bukkit.inventory.ItemStack;

public class Item extends Entity {
    private ItemStack stack;

    public Item() { height = 0.25; width = 0.25; }

    public ItemStack getItemStack() { return stack; }
    public void setItemStack(ItemStack s) { stack = s; }
}

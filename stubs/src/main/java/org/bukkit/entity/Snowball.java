// Stand-in for Paper's API: a thrown snowball with an item skin.
package org.bukkit.entity;

import org.bukkit.inventory.ItemStack;

public class Snowball extends Projectile {
    private ItemStack item;

    /**
     * May be null here, unlike Paper.
     */
    public ItemStack getItem() { return item; }
    public void setItem(ItemStack it) { item = it; }
}

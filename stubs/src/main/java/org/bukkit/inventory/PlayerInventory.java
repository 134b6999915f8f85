// Stand-in for Paper's API: 36 slots, armour 36-39 (boots first), off hand 40.
package org.bukkit.inventory;

import net.kyori.adventure.text.Component;
import org.bukkit.Material;
import org.bukkit.entity.Player;

public class PlayerInventory extends Inventory {
    private int held;

    public PlayerInventory(Player owner) { super(owner, 41, Component.text("Inventory")); }

    @Override protected int storageSize() { return 36; }
    public int getHeldItemSlot() { return held; }
    /**
     * No range check here, unlike Paper, which rejects a slot outside 0 to 8.
     */
    public void setHeldItemSlot(int slot) { held = slot; }
    private ItemStack orAir(int slot) { ItemStack it = getItem(slot); return it != null ? it : new ItemStack(Material.AIR, 0); }
    public ItemStack getItemInMainHand() { return orAir(held); }
    public void setItemInMainHand(ItemStack it) { setItem(held, it); }
    public ItemStack getBoots() { return getItem(36); }
    public ItemStack getLeggings() { return getItem(37); }
    public ItemStack getChestplate() { return getItem(38); }
}

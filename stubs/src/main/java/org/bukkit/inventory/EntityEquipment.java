// Stand-in for Paper's API: what a mob or armour stand wears and holds.
package org.bukkit.inventory;

public class EntityEquipment {
    private ItemStack helmet, chestplate, leggings, boots, mainHand, offHand;

    public ItemStack getHelmet() { return helmet; }
    public void setHelmet(ItemStack it) { helmet = it; }
    public ItemStack getChestplate() { return chestplate; }
    public void setChestplate(ItemStack it) { chestplate = it; }
    public ItemStack getLeggings() { return leggings; }
    public void setLeggings(ItemStack it) { leggings = it; }
    public ItemStack getBoots() { return boots; }
    public void setBoots(ItemStack it) { boots = it; }
    /**
     * Null until set here, where Paper's hand getters never return null.
     */
    public ItemStack getItemInMainHand() { return mainHand; }
    public void setItemInMainHand(ItemStack it) { mainHand = it; }
    public ItemStack getItemInOffHand() { return offHand; }
    public void setItemInOffHand(ItemStack it) { offHand = it; }
}

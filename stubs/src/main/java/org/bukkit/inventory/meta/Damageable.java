// Stand-in for Paper's API: the durability part of item meta.
package org.bukkit.inventory.meta;

/**
 * Unlike Bukkit's, this doesn't extend ItemMeta.
 */
public interface Damageable {
    boolean hasDamage();
    int getDamage();
    void setDamage(int damage);
}

// Stand-in for Paper's API: amount 0 (or air) is empty.
package org.bukkit.inventory;

import java.util.function.Consumer;

import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;
import standin.StandIn;

/**
 * Unlike Paper's ItemStack, equals is not overridden and there is no isSimilar, so two stacks are
 * equal only when they are the same object.
 */
public class ItemStack implements Cloneable {
    private Material type;
    private int amount;
    private ItemMeta meta;

    public ItemStack(Material type) { this(type, 1); }
    public ItemStack(Material type, int amount) { this.type = type; this.amount = amount; }

    public Material getType() { return type; }
    public int getAmount() { return amount; }
    public void setAmount(int a) { amount = Math.max(0, a); }
    public ItemStack subtract() { setAmount(amount - 1); return this; }
    public boolean isEmpty() { return type.isAir() || amount <= 0; }
    public boolean hasItemMeta() { return meta != null && !type.isAir(); }

    public ItemMeta getItemMeta() { return type.isAir() ? null : meta != null ? meta.clone() : ItemMeta.create(); }
    public boolean setItemMeta(ItemMeta m) { meta = m == null ? null : m.clone(); return true; }

    public boolean editMeta(Consumer<? super ItemMeta> edit) { return editMeta(ItemMeta.class, edit); }

    public <M> boolean editMeta(Class<M> cls, Consumer<? super M> edit) {
        ItemMeta m = getItemMeta();
        if (!cls.isInstance(m)) return false;
        edit.accept(cls.cast(m));
        meta = m;
        return true;
    }

    @Override public ItemStack clone() {
        ItemStack c = new ItemStack(type, amount);
        c.meta = meta == null ? null : meta.clone();
        return c;
    }

    public String describe() {
        String n = meta != null && meta.displayName() != null ? StandIn.plain(meta.displayName()) : type.toString();
        return amount == 1 ? n : n + " x" + amount;
    }
}

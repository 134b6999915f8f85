// Stand-in for Paper's API: stacks are copied in and handed out live.
package org.bukkit.inventory;

import java.util.*;

import net.kyori.adventure.text.Component;

public class Inventory {
    protected final ItemStack[] items;
    private final InventoryHolder holder;
    private final Component title;

    public Inventory(InventoryHolder holder, int size, Component title) { this.holder = holder; this.items = new ItemStack[size]; this.title = title; }

    public int getSize() { return items.length; }
    public InventoryHolder getHolder() { return holder; }
    public Component title() { return title; }
    public ItemStack getItem(int slot) { ItemStack it = items[slot]; return it == null || it.isEmpty() ? null : it; }
    public void setItem(int slot, ItemStack it) { items[slot] = it == null ? null : it.clone(); }
    public void clear() { Arrays.fill(items, null); }

    public ItemStack[] getContents() {
        ItemStack[] out = new ItemStack[items.length];
        for (int i = 0; i < out.length; i++) out[i] = getItem(i);
        return out;
    }

    protected int storageSize() { return items.length; }

    /** each stack goes to the first empty slot; what doesn't fit is returned by argument index. */
    public HashMap<Integer, ItemStack> addItem(ItemStack... stacks) {
        HashMap<Integer, ItemStack> left = new HashMap<>();
        outer:
        for (int i = 0; i < stacks.length; i++) {
            // Unlike Bukkit, which first tops up matching partial stacks and splits at max stack
            // size, this never merges or splits.
            for (int s = 0; s < storageSize(); s++) if (getItem(s) == null) { setItem(s, stacks[i]); continue outer; }
            left.put(i, stacks[i]);
        }
        return left;
    }
}

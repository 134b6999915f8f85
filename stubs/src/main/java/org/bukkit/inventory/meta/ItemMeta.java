// Stand-in for Paper's API: item meta; each one made by create() is every sub-meta.
package org.bukkit.inventory.meta;

import java.util.*;

import net.kyori.adventure.text.Component;
import org.bukkit.NamespacedKey;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.persistence.PersistentDataContainer;

/**
 * A class here, where Bukkit's ItemMeta is an interface; every meta from create() is also
 * Damageable and SkullMeta, so casts to either never fail.
 */
public class ItemMeta implements Cloneable {
    private static final class Full extends ItemMeta implements Damageable, SkullMeta {}

    private Component displayName;
    private List<Component> lore;
    private NamespacedKey itemModel;
    private Boolean glint;
    private PersistentDataContainer pdc = new PersistentDataContainer();
    private Set<ItemFlag> flags = EnumSet.noneOf(ItemFlag.class);
    private int damage;
    private Player owner;

    protected ItemMeta() {}

    public static ItemMeta create() { return new Full(); }

    public Component displayName() { return displayName; }
    public void displayName(Component c) { displayName = c; }
    public List<Component> lore() { return lore == null ? null : new ArrayList<>(lore); }
    public void lore(List<? extends Component> l) { lore = l == null ? null : new ArrayList<>(l); }
    public NamespacedKey getItemModel() { return itemModel; }
    public void setItemModel(NamespacedKey k) { itemModel = k; }
    public Boolean getEnchantmentGlintOverride() { return glint; }
    public void setEnchantmentGlintOverride(Boolean g) { glint = g; }
    public PersistentDataContainer getPersistentDataContainer() { return pdc; }
    public void addItemFlags(ItemFlag... f) { flags.addAll(List.of(f)); }
    public boolean hasItemFlag(ItemFlag f) { return flags.contains(f); }
    public boolean hasDamage() { return damage > 0; }
    public int getDamage() { return damage; }
    public void setDamage(int d) { damage = d; }
    /**
     * Takes a Player, where Bukkit takes an OfflinePlayer.
     */
    public boolean setOwningPlayer(Player p) { owner = p; return true; }
    public Player getOwningPlayer() { return owner; }

    @Override public ItemMeta clone() {
        try {
            ItemMeta c = (ItemMeta) super.clone();
            c.lore = lore == null ? null : new ArrayList<>(lore);
            c.pdc = pdc.copy();
            c.flags = EnumSet.copyOf(flags);
            return c;
        } catch (CloneNotSupportedException e) { throw new AssertionError(e); }
    }
}

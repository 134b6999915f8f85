// Stand-in for Paper's API: a shaped recipe.
package org.bukkit.inventory;

import java.util.*;

import org.bukkit.*;

public class ShapedRecipe {
    private final NamespacedKey key;
    private final ItemStack result;
    private String[] shape = new String[0];
    private final Map<Character, ItemStack> ingredients = new LinkedHashMap<>();

    public ShapedRecipe(NamespacedKey key, ItemStack result) { this.key = key; this.result = result.clone(); }

    public NamespacedKey getKey() { return key; }
    public ItemStack getResult() { return result.clone(); }
    public ShapedRecipe shape(String... rows) { shape = rows.clone(); return this; }
    public String[] getShape() { return shape.clone(); }
    /**
     * No check that the symbol occurs in the shape, unlike Bukkit, which throws then.
     */
    public ShapedRecipe setIngredient(char c, Material m) { ingredients.put(c, new ItemStack(m)); return this; }
    public Map<Character, ItemStack> getIngredientMap() { return new LinkedHashMap<>(ingredients); }
}

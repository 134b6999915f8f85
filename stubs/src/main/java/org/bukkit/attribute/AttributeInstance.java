// Stand-in for Paper's API: an attribute's base value and modifiers.
package org.bukkit.attribute;

import java.util.*;

import org.bukkit.NamespacedKey;

public class AttributeInstance {
    private final List<AttributeModifier> modifiers = new ArrayList<>();
    private final double base;

    public AttributeInstance(Attribute a) { base = a.getDefaultValue(); }

    /**
     * A second modifier with the same key is kept, where Paper throws IllegalArgumentException.
     */
    public void addModifier(AttributeModifier m) { modifiers.add(m); }
    public void removeModifier(NamespacedKey key) { modifiers.removeIf(m -> m.getKey().equals(key)); }

    public AttributeModifier getModifier(NamespacedKey key) {
        for (AttributeModifier m : modifiers) if (m.getKey().equals(key)) return m;
        return null;
    }

    /** (base + added numbers) x (1 + added scalars) x each (1 + multiplier). */
    public double getValue() {
        double add = 0, scalar = 0, mult = 1;
        for (AttributeModifier m : modifiers) switch (m.getOperation()) {
            case ADD_NUMBER -> add += m.getAmount();
            case ADD_SCALAR -> scalar += m.getAmount();
            case MULTIPLY_SCALAR_1 -> mult *= 1 + m.getAmount();
        }
        return (base + add) * (1 + scalar) * mult;
    }
}

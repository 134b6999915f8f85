// Stand-in for Paper's API: one keyed change to an attribute.
package org.bukkit.attribute;

import org.bukkit.NamespacedKey;
import org.bukkit.inventory.EquipmentSlotGroup;

public class AttributeModifier {
    public enum Operation { ADD_NUMBER, ADD_SCALAR, MULTIPLY_SCALAR_1 }

    private final NamespacedKey key;
    private final double amount;
    private final Operation operation;

    public AttributeModifier(NamespacedKey key, double amount, Operation operation, EquipmentSlotGroup slot) {
        // Drops the slot group, which Paper stores for getSlotGroup.
        this.key = key; this.amount = amount; this.operation = operation;
    }

    public NamespacedKey getKey() { return key; }
    public double getAmount() { return amount; }
    public Operation getOperation() { return operation; }
}

// Stand-in for Paper's API: slot groups for attribute modifiers.
package org.bukkit.inventory;

/**
 * Holds only ANY, where Paper has many slot groups.
 */
public enum EquipmentSlotGroup { ANY }

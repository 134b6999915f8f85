// Stand-in for Paper's API: tooltip flags.
package org.bukkit.inventory;

public enum ItemFlag { HIDE_ENCHANTS, HIDE_ATTRIBUTES, HIDE_UNBREAKABLE, HIDE_ADDITIONAL_TOOLTIP }

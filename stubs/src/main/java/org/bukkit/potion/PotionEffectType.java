// Stand-in for Paper's API: effect types (counted down, no effect).
package org.bukkit.potion;

/**
 * An enum here; Bukkit's is a class.
 */
public enum PotionEffectType {
    BLINDNESS, DARKNESS, FIRE_RESISTANCE, GLOWING, INVISIBILITY, JUMP_BOOST, MINING_FATIGUE, NAUSEA, POISON,
    REGENERATION, SLOWNESS, SPEED, WEAKNESS, WITHER
}

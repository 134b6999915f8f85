// Stand-in for Paper's API: damage types.
package org.bukkit.damage;

public enum DamageType { GENERIC, PLAYER_ATTACK, MOB_ATTACK, SONIC_BOOM }

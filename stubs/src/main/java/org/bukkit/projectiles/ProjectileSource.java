// Stand-in for Paper's API: what can shoot a projectile.
package org.bukkit.projectiles;

/**
 * No methods here; Bukkit's declares launchProjectile.
 */
public interface ProjectileSource {}

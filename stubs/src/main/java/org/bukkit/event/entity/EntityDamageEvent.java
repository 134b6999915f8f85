// Stand-in for Paper's API: the final damage is the damage as set.
package org.bukkit.event.entity;

import org.bukkit.damage.DamageSource;
import org.bukkit.entity.Entity;
import org.bukkit.event.*;

public class EntityDamageEvent extends Event implements Cancellable {
    private final Entity entity;
    private final DamageSource source;
    private double damage;

    public EntityDamageEvent(Entity entity, DamageSource source, double damage) { this.entity = entity; this.source = source; this.damage = damage; }

    public Entity getEntity() { return entity; }
    public DamageSource getDamageSource() { return source; }
    public double getDamage() { return damage; }
    public void setDamage(double d) { damage = d; }
    /**
     * Bukkit subtracts armour and other modifiers here; this returns the raw damage.
     */
    public double getFinalDamage() { return damage; }
}

// Stand-in for Paper's API: a bow shot (never fired here).
package org.bukkit.event.entity;

import org.bukkit.entity.LivingEntity;
import org.bukkit.event.*;

public class EntityShootBowEvent extends Event implements Cancellable {
    private final LivingEntity entity;

    /**
     * Bukkit's also carries the bow, projectile and force.
     */
    public EntityShootBowEvent(LivingEntity entity) { this.entity = entity; }

    public LivingEntity getEntity() { return entity; }
}

// Stand-in for Paper's API: a mob about to target a living entity.
package org.bukkit.event.entity;

import org.bukkit.entity.*;
import org.bukkit.event.*;

public class EntityTargetLivingEntityEvent extends Event implements Cancellable {
    private final Entity entity;
    private LivingEntity target;

    /**
     * No TargetReason here, unlike Bukkit's event.
     */
    public EntityTargetLivingEntityEvent(Entity entity, LivingEntity target) { this.entity = entity; this.target = target; }

    public Entity getEntity() { return entity; }
    public LivingEntity getTarget() { return target; }
    public void setTarget(LivingEntity t) { target = t; }
}

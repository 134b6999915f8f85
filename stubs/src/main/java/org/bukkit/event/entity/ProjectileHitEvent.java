// Stand-in for Paper's API: cancelled on an entity, the projectile flies on.
package org.bukkit.event.entity;

import org.bukkit.block.Block;
import org.bukkit.entity.*;
import org.bukkit.event.*;

public class ProjectileHitEvent extends Event implements Cancellable {
    private final Projectile entity;
    private final Entity hitEntity;
    private final Block hitBlock;

    public ProjectileHitEvent(Projectile entity, Entity hitEntity, Block hitBlock) { this.entity = entity; this.hitEntity = hitEntity; this.hitBlock = hitBlock; }

    public Projectile getEntity() { return entity; }
    public Entity getHitEntity() { return hitEntity; }
    /**
     * No hit block face here, unlike Bukkit's event.
     */
    public Block getHitBlock() { return hitBlock; }
}

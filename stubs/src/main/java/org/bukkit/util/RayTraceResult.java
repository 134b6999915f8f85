// Stand-in for Paper's API: what a ray hit, and where.
package org.bukkit.util;

import org.bukkit.block.Block;
import org.bukkit.entity.Entity;

/**
 * Has no hit block face, unlike Bukkit's.
 */
public class RayTraceResult {
    private final Vector position;
    private final Block block;
    private final Entity entity;

    public RayTraceResult(Vector position, Block block, Entity entity) { this.position = position; this.block = block; this.entity = entity; }

    public Vector getHitPosition() { return position.clone(); }
    public Block getHitBlock() { return block; }
    public Entity getHitEntity() { return entity; }
}

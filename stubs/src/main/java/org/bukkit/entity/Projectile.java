// Stand-in for Paper's API: flies by its velocity, fires ProjectileHitEvent.
package org.bukkit.entity;

import java.util.*;

import org.bukkit.Bukkit;
import org.bukkit.block.Block;
import org.bukkit.event.entity.ProjectileHitEvent;
import org.bukkit.projectiles.ProjectileSource;
import org.bukkit.util.Vector;

public abstract class Projectile extends Entity {
    private ProjectileSource shooter;
    /** entities whose hit was cancelled: the projectile flies on through them. */
    private final Set<Entity> passed = new HashSet<>();

    protected Projectile() { height = 0.25; width = 0.25; }

    public ProjectileSource getShooter() { return shooter; }
    public void setShooter(ProjectileSource s) { shooter = s; }

    @Override public void tick() {
        if (!isValid()) return;
        Vector from = loc.toVector(), v = vel.clone();
        int steps = (int) Math.ceil(v.length() / 0.2); // none while it stands still
        for (int i = 1; i <= steps; i++) {
            Vector p = from.clone().add(v.clone().multiply((double) i / steps));
            Entity hit = null;
            for (Entity e : world.getEntities())
                if (e instanceof LivingEntity && e != shooter && !e.isDead() && e.getWidth() > 0
                        && !passed.contains(e) && e.contains(p, 0.15)) { hit = e; break; }
            Block b = world.getBlockAt(p.toLocation(world));
            if (hit == null && !b.getType().isSolid()) continue;
            if (hit != null) b = null;
            loc = p.toLocation(world, loc.getYaw(), loc.getPitch());
            ProjectileHitEvent ev = new ProjectileHitEvent(this, hit, b);
            Bukkit.getPluginManager().callEvent(ev);
            if (!isValid()) return;
            if (!ev.isCancelled() || b != null) { remove(); return; }
            passed.add(hit);
        }
        loc = from.add(v).toLocation(world, loc.getYaw(), loc.getPitch());
        // Vanilla throwables also scale their velocity by 0.99 each tick in air; here only gravity
        // changes it.
        if (gravity) vel.setY(vel.getY() - 0.03);
        if (loc.getY() < world.getMinHeight() - 64) remove();
    }
}

// Stand-in for Paper's API: a mob with a plain AI.
package org.bukkit.entity;

import org.bukkit.*;
import org.bukkit.damage.*;
import org.bukkit.event.entity.EntityTargetLivingEntityEvent;
import org.bukkit.util.Vector;

/**
 * Where Paper's mobs follow pathfinding goals, this one walks straight at its target in 0.15-block
 * steps, looks every 20 ticks for the nearest player within 16 blocks, and deals 3 damage at most
 * once per 20 ticks.
 */
public class Mob extends LivingEntity {
    /** hostile mobs look for players on their own. */
    protected boolean hostile = true;
    private boolean ai = true;
    private LivingEntity target;
    private int age, cooldown;

    public boolean hasAI() { return ai; }
    public void setAI(boolean ai) { this.ai = ai; }
    public LivingEntity getTarget() { return target; }
    public void setTarget(LivingEntity t) { target = t; }

    @Override protected boolean canMove() { return ai && super.canMove(); }

    @Override public void tick() {
        super.tick();
        if (!ai || !isValid()) return;
        age++;
        if (cooldown > 0) cooldown--;
        if (target != null && (!target.isValid() || target.getWorld() != world)) target = null;
        if (target == null && hostile && age % 20 == 0) {
            Player best = null;
            for (Player p : world.getPlayers())
                if (p.isValid() && p.getGameMode() != GameMode.SPECTATOR && p.getLocation().distance(loc) <= 16
                        && (best == null || p.getLocation().distance(loc) < best.getLocation().distance(loc))) best = p;
            if (best != null) {
                EntityTargetLivingEntityEvent ev = new EntityTargetLivingEntityEvent(this, best);
                Bukkit.getPluginManager().callEvent(ev);
                if (!ev.isCancelled()) target = ev.getTarget();
            }
        }
        if (target == null) return;
        Vector to = target.getLocation().toVector().subtract(loc.toVector()).setY(0);
        if (to.lengthSquared() > 0) loc.setDirection(to);
        if (to.length() > 1) {
            Location n = loc.clone().add(to.normalize().multiply(0.15));
            if (n.getBlock().isPassable()) loc = n;
        }
        if (cooldown == 0 && loc.distance(target.getLocation()) <= 1.5) {
            cooldown = 20;
            target.damage(3, DamageSource.builder(DamageType.MOB_ATTACK).withCausingEntity(this).withDirectEntity(this).build());
        }
    }
}

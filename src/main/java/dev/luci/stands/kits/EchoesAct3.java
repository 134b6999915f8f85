/*
 * Echoes Act 3 kit: a punch, a fire attack along the look direction, a water blast that pushes
 * back a cone of targets, and a rooting strike on one target. FWOOSH burns a targeted entity or,
 * with no target, sets a flame zone at the aim point. Three Freeze needs a target and returns
 * false without one, so its cooldown starts only after a hit.
 */
package dev.luci.stands.kits;

import dev.luci.stands.Abilities;
import dev.luci.stands.StandManager;
import dev.luci.stands.TimeStopManager;

import net.kyori.adventure.text.Component;

import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.util.Vector;

public final class EchoesAct3 extends BaseKit {

    public EchoesAct3(StandManager m, TimeStopManager ts, Abilities a) {
        super("echoesact3", m, ts, a, "Punch", "FWOOSH", "SPLASH", "Three Freeze");
    }

    @Override
    protected boolean basic(Player p, ConfigurationSection c) {
        a.strike(p, c.getDouble("range", 3.5), c.getDouble("damage", 5), 0.6);
        return true;
    }

    @Override
    protected boolean skill(Player p, ConfigurationSection c) {
        double range = c.getDouble("range", 8);
        m.anim(p, "cast");
        m.sound(p.getLocation(), "echoes");
        bar(p, "FWOOSH!");
        // The flame line is drawn for the full range whether or not something is hit.
        line(p, range, Particle.FLAME);
        LivingEntity t = a.target(p, range);
        if (t != null) {
            m.hit(p, t, c.getDouble("damage", 3));
            // Burn time in ticks: the default 4 s gives 80.
            t.setFireTicks((int) (c.getDouble("burn-seconds", 4) * 20));
        } else {
            // No target: ignite a short patch of ground instead.
            Location at = a.aim(p, range);
            // Entities the zone touches get 40 ticks (2 s) of fire.
            a.zone(p, at, 1.5, 60, 10, Particle.FLAME, e -> e.setFireTicks(40));
        }
        return true;
    }

    @Override
    protected boolean skill2(Player p, ConfigurationSection c) {
        m.anim(p, "punch");
        m.sound(p.getLocation(), "echoes");
        bar(p, "SPLASH!");
        // A wall of water in front: knockback, douse the flames, slow down.
        Location fx = p.getEyeLocation().add(p.getEyeLocation().getDirection().multiply(2));
        p.getWorld().spawnParticle(Particle.SPLASH, fx, 120, 1, 0.6, 1, 0.3);
        p.getWorld().playSound(fx, Sound.ENTITY_GENERIC_SPLASH, 1.5f, 0.9f);
        // Horizontal facing, so knockback pushes level and then gets a fixed upward 0.4.
        Vector push = p.getLocation().getDirection().setY(0).normalize();
        // Every entity in the cone is hit, extinguished and slowed for 2 seconds, not just the
        // first.
        for (LivingEntity e : a.cone(p, c.getDouble("range", 6), 0.5)) {
            m.hit(p, e, c.getDouble("damage", 2));
            e.setFireTicks(0);
            a.buff(e, 2, PotionEffectType.SLOWNESS, 0);
            // Frozen entities are not moved, so time stop holds them in place, though they still
            // take the hit and the effects.
            if (!ts.isFrozen(e))
                e.setVelocity(push.clone().multiply(c.getDouble("knockback", 1.5)).setY(0.4));
        }
        return true;
    }

    @Override
    protected boolean ultimate(Player p, ConfigurationSection c) {
        // Three Freeze: a single hit that roots the target.
        LivingEntity t = a.target(p, c.getDouble("range", 10));
        if (t == null) {
            p.sendActionBar(Component.text("No target."));
            // No cooldown when nothing is in range.
            return false;
        }
        m.anim(p, "pose");
        m.sound(p.getLocation(), "echoes");
        title(p, "THREE FREEZE!", "");
        m.hit(p, t, c.getDouble("damage", 4));
        a.root(t, c.getDouble("duration", 3));
        t.getWorld().spawnParticle(Particle.ENCHANTED_HIT, t.getLocation().add(0, 1, 0), 60, 0.4, 0.8,
                0.4, 0);
        return true;
    }
}

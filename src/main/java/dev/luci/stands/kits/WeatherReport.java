/*
 * Wires Weather Report's slots to Abilities helpers with config defaults: area damage at the aimed
 * point, a speed buff on the caster, a horizontal push across a cone, and blindness and slowness
 * around the caster. All four methods always return true. The one early exit, in skill2, still
 * follows the animation, sound and particles.
 */
package dev.luci.stands.kits;

import dev.luci.stands.Abilities;
import dev.luci.stands.StandManager;
import dev.luci.stands.TimeStopManager;

import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.util.Vector;

/**
 * Weather Report: lightning where you aim, a speed wind, a gust that blows
 * enemies away. ULTIMATE Heavy Weather blinds and slows everyone around you.
 */
public final class WeatherReport extends BaseKit {

    public WeatherReport(StandManager m, TimeStopManager ts, Abilities a) {
        super("weatherreport", m, ts, a, "Lightning", "Wind Boost", "Gust", "Heavy Weather");
    }

    @Override
    protected boolean basic(Player p, ConfigurationSection cfg) {
        // aim gives a point up to 20 blocks along the look; the bolt, sound and blast all use it.
        Location at = a.aim(p, cfg.getDouble("range", 20.0));
        m.anim(p, "cast");
        // The bolt is only an effect; the damage comes from the blast.
        p.getWorld().strikeLightningEffect(at);
        m.sound(at, "lightning");
        // Defaults are radius 2.5, damage 6 and knockback 0.5.
        a.blast(p, at, cfg.getDouble("radius", 2.5), cfg.getDouble("damage", 6.0),
                cfg.getDouble("knockback", 0.5));
        return true;
    }

    @Override
    protected boolean skill(Player p, ConfigurationSection cfg) {
        m.anim(p, "cast");
        m.sound(p.getLocation(), "wind");
        bar(p, "Wind Boost!");
        // Amplifier 1 is Speed II; the default lasts 6 seconds.
        a.buff(p, cfg.getDouble("duration", 6.0), PotionEffectType.SPEED, cfg.getInt("amplifier", 1));
        // 20 cloud particles at the caster's feet, spread 0.4 sideways and 0.1 vertically, with
        // speed 0.05.
        p.getWorld().spawnParticle(Particle.CLOUD, p.getLocation(), 20, 0.4, 0.1, 0.4, 0.05);
        return true;
    }

    @Override
    protected boolean skill2(Player p, ConfigurationSection cfg) {
        double range = cfg.getDouble("range", 8.0), kb = cfg.getDouble("knockback", 1.8);
        m.anim(p, "punch");
        m.sound(p.getLocation(), "wind");
        bar(p, "Gust!");
        line(p, range, Particle.CLOUD);
        // The push follows your horizontal facing, like a strike's knockback; looking straight up
        // or down gives none.
        Vector push = p.getLocation().getDirection().setY(0);
        // Looking straight down gives (0, -1, 0), which flattens to zero here; the gust then ends
        // as a success with no push.
        if (push.lengthSquared() == 0) return true;
        // For example, a look of (0.6, -0.8, 0) flattens to (0.6, 0, 0) and normalizes to (1, 0,
        // 0). With the default knockback 1.8 it becomes (1.8, 0.5, 0), including a lift of 0.5.
        push.normalize().multiply(kb).setY(0.5);
        // 0.5 is the cosine of 60 degrees: everyone up to that far off your look is blown away.
        for (LivingEntity le : a.cone(p, range, 0.5))
            if (!ts.isFrozen(le)) le.setVelocity(push.clone());
        return true;
    }

    @Override
    protected boolean ultimate(Player p, ConfigurationSection cfg) {
        double secs = cfg.getDouble("duration", 6.0);
        m.anim(p, "pose");
        m.sound(p.getLocation(), "lightning");
        title(p, "HEAVY WEATHER!", "Everyone around you is blind and slowed");
        for (LivingEntity le : a.around(p, p.getLocation(), cfg.getDouble("radius", 15.0))) {
            a.buff(le, secs, PotionEffectType.BLINDNESS, 0);
            a.buff(le, secs, PotionEffectType.SLOWNESS, 1);
        }
        return true;
    }
}

/*
 * Implements a kit with no stand model, where every move works through vine visuals and direct
 * effects on entities or the caster. Whip draws a line and damages the entity targeted in range.
 * Grapple ray-traces to a block and sets the caster's velocity toward it, refusing when no block
 * is hit. Vine Trap plants a trap whose callback damages and roots whoever triggers it. Hermit
 * Boost heals and applies Regeneration and Speed.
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
import org.bukkit.util.RayTraceResult;
import org.bukkit.util.Vector;

/**
 * Hermit Purple: no stand model — the move IS the vines. Whip strikes at
 * range, Grapple launches you at whatever block you aim at, Vine Trap roots
 * whoever steps in it, Hermit Boost heals and grants regeneration and speed.
 */
public final class HermitPurple extends BaseKit {

    public HermitPurple(StandManager m, TimeStopManager ts, Abilities a) {
        super("hermitpurple", m, ts, a, "Whip", "Grapple", "Vine Trap", "Hermit Boost");
    }

    /**
     * Reports that this kit has no stand model.
     */
    @Override public boolean hasModel() { return false; }

    @Override
    protected boolean basic(Player p, ConfigurationSection cfg) {
        double range = cfg.getDouble("range", 5.0);
        // The particle line is drawn to full range whether or not anything is hit; damage is dealt
        // only when a target is found.
        line(p, range, Particle.WITCH);
        p.getWorld().playSound(p.getLocation(), Sound.ENTITY_FISHING_BOBBER_THROW, 1f, 0.6f);
        LivingEntity t = a.target(p, range);
        if (t != null) m.hit(p, t, cfg.getDouble("damage", 6.0));
        return true;
    }

    @Override
    protected boolean skill(Player p, ConfigurationSection cfg) {
        // Traces up to the configured range, 14 blocks by default. A null result means no block is
        // within range, so the move shows a hint and returns false, which reports that nothing was
        // cast.
        RayTraceResult r = p.rayTraceBlocks(cfg.getDouble("range", 14.0));
        if (r == null) { p.sendActionBar(Component.text("Aim at a block to grapple.")); return false; }
        // Uses the distance from the eyes to the hit point, so the vine line ends at the block
        // instead of running to full range.
        double len = p.getEyeLocation().distance(r.getHitPosition().toLocation(p.getWorld()));
        line(p, len, Particle.WITCH);
        // Builds a unit vector from the eyes toward the hit point and scales it by speed. Aiming
        // level along +X with the default 1.5 gives (1.5, 0, 0), and the lift below makes it (1.5,
        // 0.3, 0).
        Vector v = r.getHitPosition()
                .subtract(p.getEyeLocation().toVector()).normalize().multiply(cfg.getDouble("speed", 1.5));
        p.setVelocity(v.setY(v.getY() + 0.3));
        // Resets the fall distance so any fall built up before the launch does not turn into
        // damage on landing.
        p.setFallDistance(0);
        p.getWorld().playSound(p.getLocation(), Sound.ENTITY_FISHING_BOBBER_RETRIEVE, 1f, 0.6f);
        return true;
    }

    @Override
    protected boolean skill2(Player p, ConfigurationSection cfg) {
        Location at = a.aim(p, cfg.getDouble("range", 8.0));
        bar(p, "Vines planted");
        double dmg = cfg.getDouble("damage", 3.0), secs = cfg.getDouble("root-seconds", 2.0);
        // The trap has a 1.5-block radius and a lifetime in ticks, so the default 12 seconds gives
        // 240. The callback uses the captured dmg and secs to hit and root each entity it is
        // given.
        a.trap(p, at, 1.5, (int) (cfg.getDouble("lifetime", 12.0) * 20), Particle.WITCH, le -> { m.hit(p, le, dmg); a.root(le, secs); });
        return true;
    }

    @Override
    protected boolean ultimate(Player p, ConfigurationSection cfg) {
        // Hermit Boost: heal, then regeneration and speed for the duration.
        double secs = cfg.getDouble("duration", 8.0);
        m.sound(p.getLocation(), "reverse");
        title(p, "HERMIT PURPLE!", "");
        a.heal(p, cfg.getDouble("heal", 4.0));
        a.buff(p, secs, PotionEffectType.REGENERATION, 0);
        a.buff(p, secs, PotionEffectType.SPEED, 0);
        return true;
    }
}

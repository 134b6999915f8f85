/*
 * Aerosmith kit: four abilities built from Abilities and StandManager calls, which BaseKit.use
 * dispatches with each ability's config section. The basic ability and the ultimate spread their
 * effect over time with later, so each use schedules a burst of delayed tasks instead of acting at
 * once. The radar shows its target count on the action bar. Every ability returns true, so each
 * use starts its cooldown.
 */
package dev.luci.stands.kits;

import dev.luci.stands.Abilities;
import dev.luci.stands.StandManager;
import dev.luci.stands.TimeStopManager;

import java.util.Random;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.bukkit.util.Vector;

public final class Aerosmith extends BaseKit {

    public Aerosmith(StandManager m, TimeStopManager ts, Abilities a) {
        super("aerosmith", m, ts, a, "Minigun", "Bomb", "CO2 Radar", "Strafing Run");
    }

    @Override
    protected boolean basic(Player p, ConfigurationSection c) {
        // Shots are spaced 2 ticks apart, so the default 8 shots span ticks 0 to 14. The animation
        // runs shots*2 = 16 ticks, and the stand stays forward 6 ticks longer.
        int shots = c.getInt("shots", 8);
        double dmg = c.getDouble("damage-per-shot", 1);
        m.animFor(p, "rush", shots * 2);
        m.standForward(p, shots * 2 + 6);
        m.sound(p.getLocation(), "minigun");
        bar(p, "VOLA VOLA VOLA!");
        // One generator is shared by every shot task of this use.
        var rng = new Random();
        for (int i = 0; i < shots; i++)
            later(i * 2L, () -> {
                // A shot whose tick arrives while the player is offline or frozen is dropped, not
                // postponed.
                if (!p.isOnline() || ts.isFrozen(p)) return;
                // Spray bullets with a little random spread.
                var dir = p.getEyeLocation().getDirection()
                        .add(new Vector(rng.nextGaussian(), rng.nextGaussian(), rng.nextGaussian())
                                .multiply(0.03))
                        .multiply(3);
                a.shoot(p, Material.IRON_NUGGET, dir, false, dmg, null);
            });
        return true;
    }

    @Override
    protected boolean skill(Player p, ConfigurationSection c) {
        m.anim(p, "throw");
        m.sound(p.getLocation(), "bomb");
        double radius = c.getDouble("radius", 3), dmg = c.getDouble("damage", 7);
        // Radius and damage are read now and captured by the impact callback, which blasts at the
        // landing position; the projectile itself passes 0 damage.
        a.shoot(p, Material.TNT, p.getEyeLocation().getDirection().multiply(1.2), true, 0,
                (pos, hit) -> a.blast(p, pos, radius, dmg, 0.8));
        return true;
    }

    @Override
    protected boolean skill2(Player p, ConfigurationSection c) {
        m.anim(p, "cast");
        m.sound(p.getLocation(), "sonar");
        int n = a.reveal(p, c.getDouble("radius", 30), c.getDouble("duration", 6));
        bar(p, "Radar: " + n + " target" + (n == 1 ? "" : "s"));
        return true;
    }

    @Override
    protected boolean ultimate(Player p, ConfigurationSection c) {
        m.anim(p, "dash");
        m.standForward(p, 40);
        m.sound(p.getLocation(), "minigun");
        title(p, "AEROSMITH!", "Strafing run");
        int blasts = c.getInt("blasts", 8);
        double dmg = c.getDouble("damage-per-blast", 3);
        Location start = p.getLocation().add(0, 0.5, 0);
        // Horizontal facing only, so the run stays level. Positions are fixed at cast time: with 8
        // blasts they sit 2, 4, ... 16 blocks ahead of the start and go off at ticks 4, 7, ... 25,
        // even if the player moves.
        Vector dir = p.getLocation().getDirection().setY(0).normalize();
        for (int i = 0; i < blasts; i++) {
            Location at = start.clone().add(dir.clone().multiply(2 + i * 2));
            later(4L + i * 3, () -> a.blast(p, at, 2.2, dmg, 0.3));
        }
        return true;
    }
}

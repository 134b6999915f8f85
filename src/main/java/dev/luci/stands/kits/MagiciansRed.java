/*
 * Fire kit: each of the four abilities reads its numbers from the config section, with defaults,
 * and returns true once fired. The private fireball helper serves both the basic and the ultimate.
 * Durations given in seconds become ticks by multiplying by 20.
 */
package dev.luci.stands.kits;

import dev.luci.stands.Abilities;
import dev.luci.stands.StandManager;
import dev.luci.stands.TimeStopManager;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.util.Vector;

public final class MagiciansRed extends BaseKit {

  public MagiciansRed(StandManager m, TimeStopManager ts, Abilities a) {
    super("magiciansred", m, ts, a, "Fireball", "Flame Wall", "Power Boost", "Crossfire Hurricane");
  }

  /**
   * Launches a fire charge through a.shoot. On impact it shows flames and sets the struck entity
   * burning for fireTicks. le can be null, and then only the particles and sound play.
   */
  private void fireball(Player p, Vector v, double dmg, int fireTicks) {
    a.shoot(p, Material.FIRE_CHARGE, v, false, dmg, (loc, le) -> {
      loc.getWorld().spawnParticle(Particle.FLAME, loc, 25, 0.4, 0.4, 0.4, 0.05);
      loc.getWorld().playSound(loc, Sound.ENTITY_BLAZE_HURT, 0.8f, 0.7f);
      if (le != null) le.setFireTicks(fireTicks);
    });
  }

  @Override
  protected boolean basic(Player p, ConfigurationSection cfg) {
    m.anim(p, "throw");
    m.sound(p.getLocation(), "fire");
    // With the default burn-seconds of 3.0, the target burns for 60 fire ticks.
    fireball(p, p.getEyeLocation().getDirection().multiply(1.7),
        cfg.getDouble("damage", 5.0), (int) (cfg.getDouble("burn-seconds", 3.0) * 20));
    return true;
  }

  @Override
  protected boolean skill(Player p, ConfigurationSection cfg) {
    Location at = a.aim(p, cfg.getDouble("range", 7.0));
    m.anim(p, "cast");
    m.sound(at, "fire");
    bar(p, "Flame Wall!");
    double dmg = cfg.getDouble("damage-per-tick", 1.5);
    // dmg is read once, before the zone starts. Every entity the zone affects takes dmg and burns
    // for 40 ticks. A duration of 4.0 gives an 80-tick zone.
    a.zone(p, at, cfg.getDouble("radius", 2.5), (int) (cfg.getDouble("duration", 4.0) * 20),
        10, Particle.FLAME, le -> {
          m.hit(p, le, dmg);
          le.setFireTicks(40);
        });
    return true;
  }

  @Override
  protected boolean skill2(Player p, ConfigurationSection cfg) {
    double secs = cfg.getDouble("duration", 6.0);
    m.anim(p, "pose");
    m.sound(p.getLocation(), "fire");
    bar(p, "Power Boost!");
    a.buff(p, secs, PotionEffectType.SPEED, 1);
    a.buff(p, secs, PotionEffectType.FIRE_RESISTANCE, 0);
    // The bonus window matches the buff length, so 6.0 seconds gives 120 ticks.
    m.bonusNextHit(p, cfg.getDouble("next-hit-bonus", 4.0), (int) (secs * 20));
    p.getWorld().spawnParticle(Particle.FLAME, p.getLocation().add(0, 1, 0), 40, 0.4, 0.7, 0.4, 0.05);
    return true;
  }

  @Override
  protected boolean ultimate(Player p, ConfigurationSection cfg) {
    m.anim(p, "pose");
    m.sound(p.getLocation(), "fire");
    title(p, "CROSSFIRE HURRICANE!", "");
    int n = cfg.getInt("fireballs", 5);
    Location eye = p.getEyeLocation();
    // Spread the fireballs evenly across a 40 degree arc.
    for (int i = 0; i < n; i++) {
      Location l = eye.clone();
      // The offset runs from -20 to +20 in steps of 40/(n-1), so five fireballs get -20, -10, 0,
      // 10, 20. Math.max stops an n of 1 from dividing by zero, and an n of 0 or less fires
      // nothing.
      l.setYaw(l.getYaw() - 20 + (40f * i / Math.max(1, n - 1)));
      // Each fireball sets its target burning for 80 ticks.
      fireball(p, l.getDirection().multiply(1.5), cfg.getDouble("damage", 4.0), 80);
    }
    return true;
  }
}

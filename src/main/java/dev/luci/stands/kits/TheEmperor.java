/*
 * Gun kit with no model. It has hitscan shots, a projectile that homes after launch, a dash, and a
 * burst of hitscan shots spread over time with later.
 */
package dev.luci.stands.kits;

import dev.luci.stands.Abilities;
import dev.luci.stands.StandManager;
import dev.luci.stands.TimeStopManager;

import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.bukkit.entity.Snowball;

public final class TheEmperor extends BaseKit {

  public TheEmperor(StandManager m, TimeStopManager ts, Abilities a) {
    super("theemperor", m, ts, a, "Shoot", "Curving Shot", "Slide", "Bullet Storm");
  }

  @Override
  public boolean hasModel() {
    // Always false for this kit.
    return false;
  }

  @Override
  protected boolean basic(Player p, ConfigurationSection cfg) {
    m.sound(p.getLocation(), "gun");
    a.hitscan(p, cfg.getDouble("range", 40.0), cfg.getDouble("damage", 4.0), Particle.CRIT);
    return true;
  }

  @Override
  protected boolean skill(Player p, ConfigurationSection cfg) {
    m.sound(p.getLocation(), "gun");
    bar(p, "The bullet is a stand too!");
    // With no impact callback, the snowball only deals the damage given to a.shoot.
    Snowball s = a.shoot(p, Material.IRON_NUGGET, p.getEyeLocation().getDirection().multiply(1.6),
        false, cfg.getDouble("damage", 6.0), null);
    // Homing is attached to the returned snowball right after launch. It searches within
    // homing-range, 8.0 by default.
    a.home(s, p, cfg.getDouble("homing-range", 8.0), 1.6);
    return true;
  }

  @Override
  protected boolean skill2(Player p, ConfigurationSection cfg) {
    a.dash(p, cfg.getDouble("distance", 6.0));
    p.getWorld().playSound(p.getLocation(), Sound.ENTITY_BREEZE_WIND_BURST, 1f, 1.3f);
    return true;
  }

  @Override
  protected boolean ultimate(Player p, ConfigurationSection cfg) {
    title(p, "EMPEROR!", "Bullet storm");
    int shots = cfg.getInt("shots", 6);
    double dmg = cfg.getDouble("damage-per-shot", 3.0);
    // Range and damage are read once and shared by every scheduled shot.
    double range = cfg.getDouble("range", 40.0);
    // One shot every 3 ticks.
    for (int i = 0; i < shots; i++) {
      // With the default 6 shots, the delays are 0, 3, 6, 9, 12 and 15 ticks. Each shot checks
      // again that the player is online and not frozen, and skips itself otherwise.
      later(i * 3L, () -> {
        if (!p.isOnline() || ts.isFrozen(p)) return;
        m.sound(p.getLocation(), "gun");
        a.hitscan(p, range, dmg, Particle.CRIT);
      });
    }
    return true;
  }
}

/*
 * Poison kit whose only per-player state is the rage map, which holds the time each player's Rage
 * Mode ends. The skill writes that time and clears the basic's cooldown. Each basic then checks
 * raging and, while it is active, sets the short rage cooldown itself. skill2 and the ultimate
 * leave poison or wither zones through a.zone.
 */
package dev.luci.stands.kits;

import dev.luci.stands.Abilities;
import dev.luci.stands.StandManager;
import dev.luci.stands.TimeStopManager;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffectType;

public final class PurpleHaze extends BaseKit {

  /**
   * Maps a player's UUID to the epoch millisecond when rage ends. Expired entries stay in the map,
   * read as not raging, and are overwritten on the next use.
   */
  private final Map<UUID, Long> rage = new HashMap<>();

  public PurpleHaze(StandManager m, TimeStopManager ts, Abilities a) {
    super("purplehaze", m, ts, a, "Virus Punch", "Rage Mode", "Capsule", "Toxic Haze");
  }

  private boolean raging(Player p) {
    Long u = rage.get(p.getUniqueId());
    // True only while an entry exists and the current time is before it.
    return u != null && System.currentTimeMillis() < u;
  }

  @Override
  protected boolean basic(Player p, ConfigurationSection cfg) {
    m.sound(p.getLocation(), "virus-punch");
    // a.strike returns the entity it hit, or null when it hit nothing. Poison and particles apply
    // only on a hit.
    LivingEntity t = a.strike(p, cfg.getDouble("range", 3.5),
        cfg.getDouble("damage", 5.0), 0.5);
    if (t != null) {
      a.buff(t, cfg.getDouble("poison-seconds", 4.0), PotionEffectType.POISON, 1);
      t.getWorld().spawnParticle(Particle.WITCH, t.getLocation().add(0, 1, 0), 20, 0.3, 0.5, 0.3, 0.0);
    }
    if (raging(p)) {
      // While Rage Mode is active, use the short rage cooldown instead of the normal one.
      m.cooldown(p, cooldownKey(p, StandManager.Slot.BASIC), cfg.getDouble("rage-cooldown", 1.0));
      // Returning false here keeps the rage cooldown just set.
      return false;
    }
    return true;
  }

  @Override
  protected boolean skill(Player p, ConfigurationSection cfg) {
    double secs = cfg.getDouble("duration", 8.0);
    // The default 8.0 seconds stores now plus 8000 ms.
    rage.put(p.getUniqueId(), System.currentTimeMillis() + (long) (secs * 1000));
    m.anim(p, "pose");
    m.sound(p.getLocation(), "rage");
    title(p, "RAGE MODE", "Virus Punch has almost no cooldown");
    a.buff(p, secs, PotionEffectType.SPEED, 0);
    // Wipe the basic strike cooldown so punches can flow.
    m.cooldown(p, cooldownKey(p, StandManager.Slot.BASIC), 0.0);
    return true;
  }

  @Override
  protected boolean skill2(Player p, ConfigurationSection cfg) {
    m.anim(p, "throw");
    double radius = cfg.getDouble("radius", 3.0);
    // Radius and seconds are read when the capsule is thrown, not when it lands.
    double secs = cfg.getDouble("cloud-seconds", 4.0);
    a.shoot(p, Material.PURPLE_DYE, p.getEyeLocation().getDirection().multiply(1.3), true,
        0, (loc, le) -> {
          loc.getWorld().playSound(loc, Sound.BLOCK_GLASS_BREAK, 1f, 1.2f);
          // The cloud forms where the capsule landed, and every entity in it is poisoned for 3.0
          // seconds.
          a.zone(p, loc, radius, (int) (secs * 20), 10, Particle.WITCH,
              t -> a.buff(t, 3.0, PotionEffectType.POISON, 1));
        });
    return true;
  }

  @Override
  protected boolean ultimate(Player p, ConfigurationSection cfg) {
    m.anim(p, "pose");
    m.sound(p.getLocation(), "ultimate-virus");
    title(p, "TOXIC HAZE!", "It hurts you too");
    double radius = cfg.getDouble("radius", 5.0);
    double secs = cfg.getDouble("duration", 5.0);
    // c is taken once, so both the burst and the lingering zone stay where the ultimate was cast.
    Location c = p.getLocation();
    for (LivingEntity le : a.around(p, c, radius)) {
      // An immediate hit lands on each entity around the caster, before the wither zone starts.
      m.hit(p, le, cfg.getDouble("damage", 4.0));
    }
    a.zone(p, c, radius, (int) (secs * 20), 10, Particle.WITCH,
        t -> a.buff(t, 2.0, PotionEffectType.WITHER, 1));
    a.buff(p, cfg.getDouble("self-wither-seconds", 3.0), PotionEffectType.WITHER, 0);
    return true;
  }
}

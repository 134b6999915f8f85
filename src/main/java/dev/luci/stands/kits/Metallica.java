/*
 * Metal kit with no model, built mostly on a.target lookups. The basic returns true even when
 * nothing is in range. skill and skill2 instead show "No target." and return false, so a miss is
 * reported differently from a hit.
 */
package dev.luci.stands.kits;

import dev.luci.stands.Abilities;
import dev.luci.stands.StandManager;
import dev.luci.stands.TimeStopManager;

import net.kyori.adventure.text.Component;

import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffectType;

public final class Metallica extends BaseKit {

  public Metallica(StandManager m, TimeStopManager ts, Abilities a) {
    super("metallica", m, ts, a, "Iron Spikes", "Razor Blades", "Iron Grab", "Vanish");
  }

  @Override
  public boolean hasModel() {
    return false;
  }

  @Override
  protected boolean basic(Player p, ConfigurationSection cfg) {
    LivingEntity t = a.target(p, cfg.getDouble("range", 6.0));
    // The sound plays before the target check, so it is heard even on a miss.
    p.getWorld().playSound(p.getLocation(), Sound.BLOCK_ANVIL_PLACE, 0.5f, 1.8f);
    if (t == null) return true;
    m.hit(p, t, cfg.getDouble("damage", 5.0));
    t.getWorld().spawnParticle(Particle.BLOCK, t.getLocation().add(0, 1, 0), 30, 0.3, 0.5, 0.3,
        Material.IRON_BLOCK.createBlockData());
    return true;
  }

  @Override
  protected boolean skill(Player p, ConfigurationSection cfg) {
    LivingEntity t = a.target(p, cfg.getDouble("range", 8.0));
    if (t == null) {
      p.sendActionBar(Component.text("No target."));
      return false;
    }
    bar(p, "Razor blades!");
    p.getWorld().playSound(t.getLocation(), Sound.ENTITY_PLAYER_HURT_SWEET_BERRY_BUSH, 1f, 0.7f);
    // Deals damage-per-second for the configured number of seconds, with the defaults giving 1.0
    // over 5 seconds.
    a.dot(p, t, cfg.getDouble("damage-per-second", 1.0), cfg.getInt("seconds", 5), 20, Particle.DAMAGE_INDICATOR);
    return true;
  }

  @Override
  protected boolean skill2(Player p, ConfigurationSection cfg) {
    LivingEntity t = a.target(p, cfg.getDouble("range", 10.0));
    if (t == null) {
      p.sendActionBar(Component.text("No target."));
      return false;
    }
    p.getWorld().playSound(p.getLocation(), Sound.BLOCK_CHAIN_PLACE, 1f, 0.6f);
    // The pull runs before the damage, so the hit lands after the target has been moved.
    a.pull(p, t);
    m.hit(p, t, cfg.getDouble("damage", 2.0));
    return true;
  }

  @Override
  protected boolean ultimate(Player p, ConfigurationSection cfg) {
    title(p, "METALLICA", "You can't be seen or hit, and you can't attack");
    // Duration is read twice: once as seconds for the speed buff, and once times 20 as ticks for
    // a.ghost, so both last the same length. The default 5.0 gives 100 ticks.
    a.buff(p, cfg.getDouble("duration", 5.0), PotionEffectType.SPEED, 0);
    a.ghost(p, (int) (cfg.getDouble("duration", 5.0) * 20), null);
    return true;
  }
}

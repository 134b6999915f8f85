/*
 * Zipper kit. Its basic is a rush, its skill a blink that can fail, skill2 a placed trap, and its
 * ultimate heals the player, then speeds them up and hides them with a.ghost for the same number
 * of ticks.
 */
package dev.luci.stands.kits;

import dev.luci.stands.Abilities;
import dev.luci.stands.StandManager;
import dev.luci.stands.TimeStopManager;

import net.kyori.adventure.text.Component;

import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffectType;

public final class StickyFingers extends BaseKit {

  public StickyFingers(StandManager m, TimeStopManager ts, Abilities a) {
    super("stickyfingers", m, ts, a, "ARI", "Zipper Dash", "Zipper Trap", "Zip Away");
  }

  @Override
  protected boolean basic(Player p, ConfigurationSection cfg) {
    a.rush(p, cfg, "ari", "ARI ARI ARI!", "ARRIVEDERCI!");
    return true;
  }

  @Override
  protected boolean skill(Player p, ConfigurationSection cfg) {
    // On failure the player sees a message and false is returned. The animation and sound run only
    // after a successful blink, so they play at the new spot.
    if (!a.blink(p, cfg.getDouble("distance", 7.0), true)) {
      p.sendActionBar(Component.text("No room to zip there."));
      return false;
    }
    m.anim(p, "dash");
    m.sound(p.getLocation(), "zipper-zip");
    return true;
  }

  @Override
  protected boolean skill2(Player p, ConfigurationSection cfg) {
    Location at = a.aim(p, cfg.getDouble("range", 8.0));
    m.anim(p, "cast");
    m.sound(at, "zipper-place");
    bar(p, "Zipper placed");
    double dmg = cfg.getDouble("damage", 6.0);
    double slow = cfg.getDouble("slow-seconds", 2.0);
    // The trap has a fixed 1.5 radius. The default lifetime of 12.0 seconds gives 240 ticks.
    a.trap(p, at, 1.5, (int) (cfg.getDouble("lifetime", 12.0) * 20), Particle.ENCHANTED_HIT, le -> {
          m.sound(at, "zipper-zip");
          m.hit(p, le, dmg);
          // Slowness lasts slow-seconds, 2.0 by default.
          a.buff(le, slow, PotionEffectType.SLOWNESS, 3);
          at.getWorld().spawnParticle(Particle.CRIT, at.clone().add(0, 1, 0), 30, 0.4, 0.6, 0.4, 0.2);
        });
    return true;
  }

  @Override
  protected boolean ultimate(Player p, ConfigurationSection cfg) {
    m.anim(p, "dash");
    m.sound(p.getLocation(), "zipper-zip");
    title(p, "STICKY FINGERS!", "Zipped away");
    // Ticks are computed first, and ticks / 20.0 turns them back into seconds for the speed buff,
    // so both effects match. The default 3.0 gives 60 ticks.
    int ticks = (int) (cfg.getDouble("duration", 3.0) * 20);
    a.heal(p, cfg.getDouble("heal", 6.0));
    a.buff(p, ticks / 20.0, PotionEffectType.SPEED, 1);
    // The callback plays the zip sound at wherever the player stands when it runs.
    a.ghost(p, ticks, () -> m.sound(p.getLocation(), "zipper-zip"));
    return true;
  }
}

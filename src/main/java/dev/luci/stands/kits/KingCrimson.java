/*
 * Implements King Crimson's four moves. The basic move is a rush. The skill waits through a
 * windup, then strikes. The second skill blinks forward and returns false if the blink fails. The
 * ultimate applies Speed to the caster and debuffs to entities around them, then schedules
 * boss-bar and particle updates over the window. The callback given to a.ghost hides the same boss
 * bar that the scheduled tasks update, then grants a next-hit bonus and zeroes the basic and skill
 * cooldowns.
 */
package dev.luci.stands.kits;

import dev.luci.stands.Abilities;
import dev.luci.stands.StandManager;
import dev.luci.stands.TimeStopManager;

import net.kyori.adventure.bossbar.BossBar;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.Particle;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffectType;

/**
 * King Crimson: a rush barrage, then a delayed heavy jab. Time Skip blinks
 * forward. ULTIMATE Time Erase: a ghosted window with speed, nearby entities
 * slowed and glowing (players also blinded), then a bonus on your next hit and
 * the basic and skill cooldowns reset on the way out.
 */
public final class KingCrimson extends BaseKit {

    public KingCrimson(StandManager m, TimeStopManager ts, Abilities a) {
        super("kingcrimson", m, ts, a, "Rush", "Jab", "Time Skip", "Time Erase");
    }

    @Override
    protected boolean basic(Player p, ConfigurationSection cfg) {
        a.rush(p, cfg, "crimson-jab", "KING CRIMSON!", null);
        return true;
    }

    @Override
    protected boolean skill(Player p, ConfigurationSection cfg) {
        m.standForward(p, 20);
        bar(p, "...");
        // The windup is converted to ticks, so the default 0.4 seconds becomes 8.
        later((long) (cfg.getDouble("windup", 0.4) * 20), () -> {
            // Checked again after the delay, because during the windup the caster may have logged
            // out, died or been frozen by a time stop.
            if (!p.isOnline() || p.isDead() || ts.isFrozen(p)) return;
            m.sound(p.getLocation(), "crimson-jab");
            // The message appears only when strike returns a non-null result.
            if (a.strike(p, cfg.getDouble("range", 3.5),
                    cfg.getDouble("damage", 10.0), cfg.getDouble("knockback", 1.2)) != null) bar(p, "King Crimson Jab!");
        });
        return true;
    }

    @Override
    protected boolean skill2(Player p, ConfigurationSection cfg) {
        // If the blink does not happen, the move ends at once and returns false, so nothing else
        // about the cast runs.
        if (!a.blink(p, cfg.getDouble("distance", 9.0), false)) return false;
        m.anim(p, "dash");
        m.sound(p.getLocation(), "time-skip");
        bar(p, "Time Skip");
        return true;
    }

    @Override
    protected boolean ultimate(Player p, ConfigurationSection cfg) {
        double secs = cfg.getDouble("duration", 4.0);
        // The default 4 seconds becomes 80 ticks, which sets both the ghost window and the number
        // of scheduled updates.
        int ticks = (int) (secs * 20);
        double bonus = cfg.getDouble("epitaph-bonus", 6.0);
        double radius = cfg.getDouble("radius", 20.0);

        m.anim(p, "pose");
        m.sound(p.getLocation(), "time-erase");
        title(p, "KING CRIMSON!", "Time is erased. Nothing can touch you.");

        // Caster speeds up; everyone nearby is slowed and lit up.
        a.buff(p, secs, PotionEffectType.SPEED, 2);
        for (LivingEntity le : a.around(p, p.getLocation(), radius)) {
            a.buff(le, secs, PotionEffectType.GLOWING, 0);
            a.buff(le, secs, PotionEffectType.SLOWNESS, 1);
            // Players also get Blindness and Darkness on top of the Glowing and Slowness that
            // every nearby entity receives.
            if (le instanceof Player) {
                a.buff(le, secs, PotionEffectType.BLINDNESS, 0);
                a.buff(le, secs, PotionEffectType.DARKNESS, 0);
            }
        }

        BossBar bar = BossBar.bossBar(Component.text("TIME ERASED", NamedTextColor.RED), 1f,
                BossBar.Color.RED, BossBar.Overlay.PROGRESS);
        p.showBossBar(bar);
        // Schedules one update every 2 ticks. With 80 ticks that is 40 tasks, at t = 0, 2, …, 78.
        // Each task's fill value is computed now, for example 0.5 at t = 40 and 0.025 at t = 78.
        for (int t = 0; t < ticks; t += 2) {
            float left = 1f - (float) t / ticks;
            later(t, () -> {
                // Each update is skipped once the caster is offline.
                if (!p.isOnline()) return;
                // Math.max keeps the progress value from going below zero.
                bar.progress(Math.max(0f, left));
                p.getWorld().spawnParticle(Particle.CRIMSON_SPORE, p.getLocation().add(0, 1, 0),
                        25, 3.0, 1.5, 3.0, 0);
                p.spawnParticle(Particle.DAMAGE_INDICATOR, p.getLocation().add(0, 0.2, 0), 2, .3, 0, .3, 0);
            });
        }
        a.ghost(p, ticks, () -> {
            p.hideBossBar(bar);
            // 60 ticks gives the bonus a 3-second window.
            m.bonusNextHit(p, bonus, 60); // Epitaph: the hit that follows lands harder
            // Sets the cooldowns for the basic and skill slots to 0, using the keys that
            // cooldownKey builds for this player.
            m.cooldown(p, cooldownKey(p, StandManager.Slot.BASIC), 0);
            m.cooldown(p, cooldownKey(p, StandManager.Slot.SKILL), 0);
            title(p, "EPITAPH", "Your next hit lands harder");
        });
        return true;
    }
}

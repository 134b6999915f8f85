package dev.luci.stands.kits;

import dev.luci.stands.Abilities;
import dev.luci.stands.StandManager;
import dev.luci.stands.TimeStopManager;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.block.Block;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffectType;

/**
 * Hierophant Green: Emerald Splash fires a short volley of emeralds, Webs
 * spins cobwebs in the path ahead, Tendril Grab roots one target at range.
 * ULTIMATE = 20 Meter Emerald Splash — several long-range waves of emeralds.
 */
public final class HierophantGreen extends BaseKit {

    public HierophantGreen(StandManager m, TimeStopManager ts, Abilities a) {
        super("heirophantgreen", m, ts, a, "Emerald Splash", "Webs", "Tendril Grab", "20m Emerald Splash");
    }

    @Override
    protected boolean basic(Player p, ConfigurationSection cfg) {
        // Emerald Splash: a short-range volley of emeralds.
        m.anim(p, "cast"); m.sound(p.getLocation(), "emerald-splash");
        bar(p, "Emerald Splash!");
        a.volley(p, Material.EMERALD, cfg.getInt("emeralds", 4), 14.0, 2.0, false,
                cfg.getDouble("damage-per-emerald", 2.0), null);
        return true;
    }

    @Override
    protected boolean skill(Player p, ConfigurationSection cfg) {
        // Webs: temporary cobwebs in the air blocks ahead (falls back to a
        // slowing zone at the aimed spot if none could be placed).
        m.anim(p, "cast"); m.sound(p.getLocation(), "web");
        Location eye = p.getEyeLocation();
        // Duration in ticks: the default 5 seconds gives 100.
        int ticks = (int) (cfg.getDouble("duration", 5.0) * 20);
        int placed = 0;
        // Samples the four points 3, 4, 5 and 6 blocks along the look direction. Each can become a
        // web only if it is air and tempBlock accepts it.
        for (double d = 3; d <= 6; d++) {
            Block b = eye.clone().add(eye.getDirection().multiply(d)).getBlock();
            if (b.getType().isAir() && a.tempBlock(b, Material.COBWEB, ticks)) placed++;
        }
        // Used only when not one web was placed. Slowness amplifier 3 lasts 1 second per
        // application, so it wears off soon after a target leaves the zone.
        if (placed == 0) a.zone(p, a.aim(p, 5), 2.0, ticks, 10, Particle.ITEM_SLIME,
                le -> a.buff(le, 1, PotionEffectType.SLOWNESS, 3));
        return true;
    }

    @Override
    protected boolean skill2(Player p, ConfigurationSection cfg) {
        // Tendril Grab: a tendril that roots one target at range.
        double range = cfg.getDouble("range", 12.0);
        m.anim(p, "cast");
        line(p, range, Particle.HAPPY_VILLAGER);
        LivingEntity t = a.target(p, range);
        if (t == null) return true;
        m.hit(p, t, cfg.getDouble("damage", 2.0));
        a.root(t, cfg.getDouble("root-seconds", 1.5));
        bar(p, "Caught!");
        return true;
    }

    @Override
    protected boolean ultimate(Player p, ConfigurationSection cfg) {
        // 20 Meter Emerald Splash: repeated long-range emerald volleys; a wave
        // is skipped if the caster is offline or frozen in stopped time.
        m.anim(p, "pose"); title(p, "20 METER EMERALD SPLASH!", "");
        // Waves are 6 ticks apart, starting immediately. The defaults give 2 waves of 8 emeralds,
        // at 0 and 6 ticks.
        int waves = cfg.getInt("waves", 2), per = cfg.getInt("emeralds-per-wave", 8);
        double dmg = cfg.getDouble("damage-per-emerald", 2.0);
        for (int w = 0; w < waves; w++) {
            later(w * 6L, () -> {
                // Rechecked per wave because the caster may log off or be frozen during the delay.
                if (!p.isOnline() || ts.isFrozen(p)) return;
                m.sound(p.getLocation(), "emerald-splash");
                a.volley(p, Material.EMERALD, per, 50.0, 2.3, false, dmg, null);
            });
        }
        return true;
    }
}

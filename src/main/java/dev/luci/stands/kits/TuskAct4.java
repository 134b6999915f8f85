/*
 * Fires Tusk's nails as Abilities projectiles, and for the two heavier slots attaches hit
 * callbacks that turn and slow the entity struck. A callback receives null for the entity when the
 * shot hits no one, so both return early then. spin is the shared turning step. The ultimate
 * schedules one spin a second and adds damage over time and homing on the same snowball.
 */
package dev.luci.stands.kits;

import dev.luci.stands.Abilities;
import dev.luci.stands.StandManager;
import dev.luci.stands.TimeStopManager;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Snowball;
import org.bukkit.potion.PotionEffectType;

/**
 * Tusk Act 4: nail shots and a nail burst. Golden Spin is a heavy shot that
 * spins and slows its target. ULTIMATE Infinite Rotation: a homing nail that
 * keeps spinning and damaging its target for seconds.
 */
public final class TuskAct4 extends BaseKit {

    public TuskAct4(StandManager m, TimeStopManager ts, Abilities a) {
        super("tuskact4", m, ts, a, "Nail Shot", "Nail Burst", "Golden Spin", "Infinite Rotation");
    }

    /** Turns the target's facing by the given degrees; frozen targets keep theirs. */
    private void spin(LivingEntity le, float degrees) {
        // isValid stops scheduled spins on a target that has died or despawned; frozen targets
        // keep facing as they are.
        if (!le.isValid() || ts.isFrozen(le)) return;
        Location l = le.getLocation();
        l.setYaw(l.getYaw() + degrees);
        // Teleporting to the same spot with a new yaw changes the facing; 180 turns the target
        // fully around.
        le.teleport(l);
    }

    @Override
    protected boolean basic(Player p, ConfigurationSection cfg) {
        m.anim(p, "cast");
        m.sound(p.getLocation(), "nail");
        // The unit look vector times 2.4 is the launch velocity; this nail has no hit callback.
        a.shoot(p, Material.IRON_NUGGET, p.getEyeLocation().getDirection().multiply(2.4), false,
                cfg.getDouble("damage", 4.0), null);
        return true;
    }

    @Override
    protected boolean skill(Player p, ConfigurationSection cfg) {
        m.anim(p, "cast");
        m.sound(p.getLocation(), "nail");
        bar(p, "Nail Burst!");
        // The default 5 nails over a 30 degree spread fly 7.5 degrees apart.
        a.volley(p, Material.IRON_NUGGET, cfg.getInt("nails", 5), cfg.getDouble("spread", 30.0), 2.4,
                false, cfg.getDouble("damage", 2.5), null);
        return true;
    }

    @Override
    protected boolean skill2(Player p, ConfigurationSection cfg) {
        // Captured by the callback, so the value read at cast time applies whenever the nail
        // lands.
        double secs = cfg.getDouble("spin-seconds", 3.0);
        m.anim(p, "cast");
        m.sound(p.getLocation(), "golden-spin");
        bar(p, "Golden Spin!");
        // On an entity hit the target is turned around and slowed (amplifier 2) for spin-seconds.
        a.shoot(p, Material.IRON_NUGGET, p.getEyeLocation().getDirection().multiply(2.0), false,
                cfg.getDouble("damage", 9.0), (loc, le) -> {
                    if (le == null) return;
                    spin(le, 180);
                    // Amplifier 2 is Slowness III.
                    a.buff(le, secs, PotionEffectType.SLOWNESS, 2);
                });
        return true;
    }

    @Override
    protected boolean ultimate(Player p, ConfigurationSection cfg) {
        // The default 5 seconds gives 5 hits of 2.0, one a second, with a quarter turn each.
        int secs = cfg.getInt("seconds", 5);
        double dmg = cfg.getDouble("damage-per-second", 2.0);
        m.anim(p, "pose");
        m.sound(p.getLocation(), "infinite-rotation");
        title(p, "INFINITE ROTATION!", "It will not stop spinning");
        Snowball s = a.shoot(p, Material.IRON_NUGGET, p.getEyeLocation().getDirection().multiply(1.4),
                false, cfg.getDouble("damage", 6.0), (loc, le) -> {
                    if (le == null) return;
                    a.buff(le, secs, PotionEffectType.SLOWNESS, 2);
                    a.dot(p, le, dmg, secs, 20, Particle.ENCHANTED_HIT);
                    // Spins come 20, 40, up to secs * 20 ticks after the hit: by default 5 turns
                    // of 90 degrees, 450 degrees in all.
                    for (int i = 1; i <= secs; i++) later(i * 20L, () -> spin(le, 90));
                });
        // Homing acts on the snowball that shoot returned, within 16 blocks by default, at speed
        // 1.4, the same speed the nail launched with.
        a.home(s, p, cfg.getDouble("homing-range", 16.0), 1.4);
        return true;
    }
}

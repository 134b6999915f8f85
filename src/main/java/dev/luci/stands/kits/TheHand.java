/*
 * Turns the four slots into calls on the shared Abilities and StandManager helpers, reading each
 * tuning value from the slot's config section with a default. Each method returns whether the
 * ability went off. skill returns false when there is no target and the blink fails, and skill2
 * returns false when no block was erased, which per its comment leaves the slot off cooldown. The
 * ultimate schedules its strike after a wind-up and rechecks the caster before landing it.
 */
package dev.luci.stands.kits;

import dev.luci.stands.Abilities;
import dev.luci.stands.StandManager;
import dev.luci.stands.TimeStopManager;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.util.Vector;

/**
 * The Hand: a punch, Air Erase (pull an enemy in, or teleport forward), a
 * 3x3 of blocks erased for a while. ULTIMATE DELETE: a massive strike after a
 * wind-up.
 */
public final class TheHand extends BaseKit {

    public TheHand(StandManager m, TimeStopManager ts, Abilities a) {
        super("thehand", m, ts, a, "Punch", "Air Erase", "Erase", "DELETE");
    }

    @Override
    protected boolean basic(Player p, ConfigurationSection cfg) {
        // Defaults are range 3.5, damage 6 and knockback 0.6; the strike's result is not checked,
        // so this always returns true.
        a.strike(p, cfg.getDouble("range", 3.5), cfg.getDouble("damage", 6.0), cfg.getDouble("knockback", 0.6));
        return true;
    }

    @Override
    protected boolean skill(Player p, ConfigurationSection cfg) {
        // The enemy in your crosshair is pulled in; with none you teleport forward instead.
        LivingEntity t = a.target(p, cfg.getDouble("range", 12.0));
        // A target takes precedence: with one in range, blink is never tried, and pull's result is
        // not checked.
        if (t != null) a.pull(p, t);
        else if (!a.blink(p, cfg.getDouble("distance", 6.0), false)) return false;
        // Animation, sound and bar text play only after one of the two branches succeeded.
        m.anim(p, "cast");
        m.sound(p.getLocation(), "erase");
        bar(p, "Air Erase!");
        return true;
    }

    @Override
    protected boolean skill2(Player p, ConfigurationSection cfg) {
        // getDirection is a unit vector, so 0.1 of it steps 0.1 block along the look.
        Vector d = p.getEyeLocation().getDirection();
        // A small step past the hit point lands inside the aimed block, not on its face.
        Block c = a.aim(p, cfg.getDouble("range", 8.0)).add(d.clone().multiply(0.1)).getBlock();
        // The square lies across the axis you look along most: a floor when looking down, a wall
        // ahead otherwise. The default 5 seconds gives 100 ticks.
        int ticks = (int) (cfg.getDouble("duration", 5.0) * 20);
        // Compares absolute components. Looking at (0.2, -0.9, 0.3), |y| is largest, so offsets
        // (i, 0, j) make a floor; (0.8, -0.2, 0.5) gives a wall in y and z. Ties go first to the
        // floor, then to the x wall.
        double ax = Math.abs(d.getX()), ay = Math.abs(d.getY()), az = Math.abs(d.getZ());
        int n = 0;
        for (int i = -1; i <= 1; i++) {
            for (int j = -1; j <= 1; j++) {
                Vector o = ay >= ax && ay >= az ? new Vector(i, 0, j)
                        : ax >= az ? new Vector(0, i, j) : new Vector(i, j, 0);
                // i and j run from -1 to 1, giving nine positions centred on c and including c
                // itself.
                Block b = c.getLocation().add(o).getBlock();
                // Air is skipped, and n counts only the blocks tempBlock accepted for the timed
                // swap to air.
                if (!b.getType().isAir() && a.tempBlock(b, Material.AIR, ticks)) n++;
            }
        }
        // Nothing erased (air only, bedrock, containers, or world edits off): no cooldown.
        if (n == 0) return false;
        m.anim(p, "cast");
        m.sound(c.getLocation(), "erase");
        return true;
    }

    @Override
    protected boolean ultimate(Player p, ConfigurationSection cfg) {
        // The default 1 second wind-up delays the strike by 20 ticks.
        long windup = (long) (cfg.getDouble("windup", 1.0) * 20);
        // The stand stays forward 12 ticks past the strike: 32 ticks with the default 20-tick
        // wind-up.
        m.standForward(p, (int) windup + 12);
        m.anim(p, "pose");
        title(p, "DELETE", "...");
        // The method returns true right away, even when the recheck later drops the strike.
        later(windup, () -> {
            // The caster may log off, die or be frozen during the wind-up; the strike is dropped.
            if (!p.isOnline() || p.isDead() || ts.isFrozen(p)) return;
            m.sound(p.getLocation(), "delete");
            a.strike(p, cfg.getDouble("range", 4.0), cfg.getDouble("damage", 16.0),
                    cfg.getDouble("knockback", 1.5));
        });
        return true;
    }
}

/*
 * Adds the Gold Experience moves on top of BaseKit. The basic move is a rush. The skill spawns a
 * tamed wolf that attacks the caster's target and is removed by a delayed task. The second skill
 * gives Speed plus a next-hit bonus for the same length of time. The ultimate reveals nearby
 * living entities and shows how many were found. Each move reads its numbers from the
 * ConfigurationSection passed in and falls back to the defaults written in the calls.
 */
package dev.luci.stands.kits;

import dev.luci.stands.Abilities;
import dev.luci.stands.StandManager;
import dev.luci.stands.TimeStopManager;

import net.kyori.adventure.text.Component;

import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Wolf;
import org.bukkit.potion.PotionEffectType;

/**
 * Gold Experience: Life Giver spawns a temporary tamed {@link Wolf} that
 * attacks your target and is removed after its lifetime; Life Boost grants
 * speed and a bonus on your next hit; Life Sensor reveals nearby life forms.
 */
public class GoldExperience extends BaseKit {

    public GoldExperience(StandManager m, TimeStopManager ts, Abilities a) {
        // Supplies this kit's own id and its four slot labels. The protected constructor below
        // lets a subclass pass a different id and labels.
        this("goldenexperience", m, ts, a, "MUDA", "Life Giver", "Life Boost", "Life Sensor");
    }

    protected GoldExperience(String id, StandManager m, TimeStopManager ts, Abilities a, String... labels) {
        super(id, m, ts, a, labels);
    }

    @Override
    protected boolean basic(Player p, ConfigurationSection cfg) {
        a.rush(p, cfg, "ge-rush", "MUDA MUDA MUDA!", "MUDAAA!");
        return true;
    }

    @Override
    protected boolean skill(Player p, ConfigurationSection cfg) {
        m.anim(p, "cast"); m.sound(p.getLocation(), "life");
        bar(p, "Life Giver!");
        LivingEntity t = a.target(p, 16.0);
        Location at = a.aim(p, 3.0);
        // Spawns at the point 3 blocks ahead if that block is passable, else at the caster's feet,
        // so the wolf is not placed inside a solid block. The consumer sets owner, name and
        // non-persistence before the wolf is added to the world.
        Wolf w = p.getWorld().spawn(at.getBlock().isPassable() ? at : p.getLocation(), Wolf.class, wolf -> {
            wolf.setTamed(true); wolf.setOwner(p);
            wolf.setPersistent(false); // not saved with the world
            wolf.customName(Component.text(p.getName() + "'s life"));
        });
        // The target is looked up within 16 blocks; if none is found, the wolf spawns without a
        // target.
        if (t != null) w.setTarget(t);
        w.getWorld().spawnParticle(Particle.HAPPY_VILLAGER, w.getLocation().add(0, .5, 0), 20, .4, .4, .4, 0);
        // Lifetime is converted from seconds to ticks, so the default 8 becomes 160 ticks. The
        // isValid check skips a wolf that has already died or been removed, so no particles appear
        // at a stale spot.
        later((long) (cfg.getDouble("lifetime", 8) * 20), () -> {
            if (w.isValid()) { w.getWorld().spawnParticle(Particle.HAPPY_VILLAGER, w.getLocation(), 10, .3, .3, .3, 0); w.remove(); }
        });
        return true;
    }

    @Override
    protected boolean skill2(Player p, ConfigurationSection cfg) {
        double secs = cfg.getDouble("duration", 6.0);
        m.anim(p, "pose"); m.sound(p.getLocation(), "life");
        bar(p, "Life energy!");
        // Potion amplifiers count from zero, so 1 here is Speed II.
        a.buff(p, secs, PotionEffectType.SPEED, 1);
        // The bonus lasts secs times 20 ticks, the same length as the Speed buff; the default 6
        // seconds gives 120 ticks.
        m.bonusNextHit(p, cfg.getDouble("next-hit-bonus", 3.0), (int) (secs * 20));
        p.getWorld().spawnParticle(Particle.HAPPY_VILLAGER, p.getLocation().add(0, 1, 0), 30, .4, .7, .4, 0);
        return true;
    }

    @Override
    protected boolean ultimate(Player p, ConfigurationSection cfg) {
        m.anim(p, "cast"); m.sound(p.getLocation(), "life");
        int n = a.reveal(p, cfg.getDouble("radius", 40.0), cfg.getDouble("duration", 8.0));
        // Picks singular or plural: n=1 gives "1 life form found", n=3 gives "3 life forms found".
        title(p, "LIFE SENSOR!", n + " life form" + (n == 1 ? "" : "s") + " found");
        return true;
    }
}

/*
 * Anubis kit: a melee slash whose damage grows with consecutive hits on the same target, a
 * speed-and-jump buff, a dash followed by a slash, and a dash followed by a spin that hits
 * everything nearby. The slash keeps per-attacker state in the memory map. The basic ability and
 * the dash slash both go through slash, so they share one stack count. Delayed parts run through
 * later and are skipped if the player is offline or frozen.
 */
package dev.luci.stands.kits;

import dev.luci.stands.Abilities;
import dev.luci.stands.StandManager;
import dev.luci.stands.TimeStopManager;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Particle;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffectType;

public final class Anubis extends BaseKit {

    /** Who Anubis last cut, and how many consecutive hits that was. */
    private final Map<UUID, Memory> memory = new HashMap<>();

    public Anubis(StandManager m, TimeStopManager ts, Abilities a) {
        super("anubis", m, ts, a, "Slash", "Anubis Sense", "Dash Slash", "Possession");
    }

    /**
     * Stacks already earned against target, stored capped at max-stacks.
     */
    private record Memory(UUID target, int stacks) {}

    /** Sweeping slashes that get stronger the more often they hit the same target. */
    private void slash(Player p, double range, double base, double perStack, int maxStacks) {
        p.getWorld().spawnParticle(Particle.SWEEP_ATTACK,
                p.getEyeLocation().add(p.getEyeLocation().getDirection().multiply(1.8)),
                2, 0.3, 0.2, 0.3, 0);
        m.sound(p.getLocation(), "chariot-slash");
        // Only the first entity from the cone is hit, because of the break; an empty cone leaves
        // the memory unchanged.
        for (LivingEntity e : a.cone(p, range, 0.5)) {
            Memory mem = memory.get(p.getUniqueId());
            // Damage uses the count before this hit. With the defaults of 5 base and 1 per stack,
            // hits on one target deal 5, 6, 7, 8, 9, 9..., since stacks cap at 4. A new target
            // resets the count to 0 and stores 1.
            int stacks = mem != null && mem.target.equals(e.getUniqueId()) ? mem.stacks : 0;
            m.hit(p, e, base + stacks * perStack);
            memory.put(p.getUniqueId(), new Memory(e.getUniqueId(), Math.min(maxStacks, stacks + 1)));
            if (stacks > 0) bar(p, "Anubis remembers: +" + stacks);
            break;
        }
    }

    @Override
    public boolean hasModel() {
        return false;
    }

    @Override
    protected boolean basic(Player p, ConfigurationSection c) {
        slash(p, c.getDouble("range", 3.5), c.getDouble("damage", 5),
                c.getDouble("damage-per-stack", 1), c.getInt("max-stacks", 4));
        return true;
    }

    @Override
    protected boolean skill(Player p, ConfigurationSection c) {
        // Anubis Sense: speed and extra jump for the whole duration.
        double secs = c.getDouble("duration", 5);
        bar(p, "Anubis Sense!");
        a.buff(p, secs, PotionEffectType.SPEED, 1);
        a.buff(p, secs, PotionEffectType.JUMP_BOOST, 1);
        return true;
    }

    @Override
    protected boolean skill2(Player p, ConfigurationSection c) {
        a.dash(p, c.getDouble("distance", 5));
        // Stack settings come from the basic section, so the dash slash shares basic's scaling,
        // while damage comes from this skill2 section; range is fixed at 3.5.
        ConfigurationSection b = c("basic");
        // The slash lands 4 ticks after the dash starts.
        later(4, () -> {
            if (!p.isOnline() || ts.isFrozen(p)) return;
            slash(p, 3.5, c.getDouble("damage", 5),
                    b.getDouble("damage-per-stack", 1), b.getInt("max-stacks", 4));
        });
        return true;
    }

    @Override
    protected boolean ultimate(Player p, ConfigurationSection c) {
        title(p, "ANUBIS!", "");
        a.dash(p, c.getDouble("distance", 8));
        double dmg = c.getDouble("damage", 9);
        // Small wind-up, then the spin.
        later(5, () -> {
            if (!p.isOnline() || ts.isFrozen(p)) return;
            m.sound(p.getLocation(), "chariot-slash");
            p.getWorld().spawnParticle(Particle.SWEEP_ATTACK, p.getLocation().add(0, 1, 0),
                    8, 1.5, 0.3, 1.5, 0);
            // Hits every living entity around the player's position at that moment, without
            // reading or updating the slash memory.
            for (LivingEntity e : a.around(p, p.getLocation(), 3.5)) m.hit(p, e, dmg);
        });
        return true;
    }
}

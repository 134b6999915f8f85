/*
 * Reuses Gold Experience's basic and two skills, replaces the ultimate, and listens for damage
 * events itself. The ultimate writes a per-player deadline into a map. The damage handler reads
 * that deadline and, on the first lethal hit before it passes, removes the entry, cancels the
 * damage, heals the player and reflects damage to a living attacker. The listener is registered
 * when the object is built, so the handler works only while this instance exists.
 */
package dev.luci.stands.kits;

import dev.luci.stands.Abilities;
import dev.luci.stands.StandManager;
import dev.luci.stands.TimeStopManager;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Particle;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;

/**
 * Gold Experience Requiem: keeps the Gold Experience moves, but the ultimate
 * "Return to Zero" arms a window where the next lethal blow is cancelled —
 * you heal instead, and the attacker takes reflected damage.
 */
public final class GoldExperienceRequiem extends GoldExperience implements Listener {

    /**
     * Maps a player UUID to a deadline in epoch milliseconds. An entry whose deadline has passed
     * is ignored by onLethal rather than removed.
     */
    private final Map<UUID, Long> zero = new HashMap<>();

    public GoldExperienceRequiem(StandManager m, TimeStopManager ts, Abilities a) {
        super("ger", m, ts, a, "MUDA", "Life Giver", "Life Boost", "Return to Zero");
        // Registers with the plugin returned by m.plugin() so onLethal starts receiving damage
        // events right away.
        Bukkit.getPluginManager().registerEvents(this, m.plugin());
    }

    @Override
    protected boolean ultimate(Player p, ConfigurationSection cfg) {
        double secs = cfg.getDouble("window", 5.0);
        // The default 5-second window gives a deadline of now plus 5000 ms. Casting again
        // overwrites the previous deadline.
        zero.put(p.getUniqueId(), System.currentTimeMillis() + (long) (secs * 1000));
        m.anim(p, "pose"); m.sound(p.getLocation(), "ger");
        title(p, "RETURN TO ZERO", "The next killing blow never happens");
        p.getWorld().spawnParticle(Particle.END_ROD, p.getLocation().add(0, 1, 0), 60, .5, .8, .5, .05);
        return true;
    }

    /**
     * HIGHEST runs after lower-priority handlers have changed the damage, so getFinalDamage sees
     * their result. ignoreCancelled skips hits that are already cancelled.
     */
    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onLethal(EntityDamageEvent e) {
        if (!(e.getEntity() instanceof Player p)) return;
        Long until = zero.get(p.getUniqueId());
        if (until == null || System.currentTimeMillis() > until) return;
        // For example, at 4 health a final damage of 6 is lethal and triggers; a damage of 3
        // passes through and leaves the window armed.
        if (e.getFinalDamage() < p.getHealth()) return; // not actually lethal
        // Removing the entry first makes the protection single-use.
        zero.remove(p.getUniqueId());
        e.setCancelled(true);
        // Settings are looked up from the ultimate section here because the event handler receives
        // no cfg parameter.
        ConfigurationSection cfg = c("ultimate");
        a.heal(p, cfg.getDouble("heal", 6.0));
        m.sound(p.getLocation(), "ger");
        p.getWorld().spawnParticle(Particle.END_ROD, p.getLocation().add(0, 1, 0), 80, .6, .9, .6, .1);
        bar(p, "This is... Requiem.");
        if (e instanceof EntityDamageByEntityEvent by) {
            // For a projectile whose shooter is an Entity, the shooter is treated as the attacker;
            // otherwise the damager itself is used.
            Entity src = by.getDamager() instanceof Projectile pr
                    && pr.getShooter() instanceof Entity sh ? sh : by.getDamager();
            // Damage that is not from an entity, such as falling, goes only through the heal. The
            // reflect applies only to a living source that passes a.valid.
            if (src instanceof LivingEntity attacker && a.valid(p, attacker))
                m.hit(p, attacker, cfg.getDouble("reflect-damage", 8.0));
        }
    }
}

package dev.luci.stands.kits;

import dev.luci.stands.Abilities;
import dev.luci.stands.StandManager;
import dev.luci.stands.TimeStopManager;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.kyori.adventure.text.Component;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.attribute.Attribute;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Snowball;
import org.bukkit.potion.PotionEffectType;

/**
 * Killer Queen: the ONE bomb. Plant Bomb sticks a bomb on whatever you're
 * looking at (crosshair first; otherwise the ground you point at). It lives
 * until you use the SKILL again to detonate, or until its fuse time runs out
 * and it is discarded. Sticky: it's tracked by the attached entity, so it
 * follows the target.
 * Full ability pool: Punch, Plant Bomb, Sheer Heart Attack (homing bomb),
 * Bites the Dust (gated by a health threshold, sends you back to your respawn point).
 */
public final class KillerQueen extends BaseKit {

    /**
     * Exactly one of entity and spot is set: entity when planted on a target, spot when planted on
     * the ground. expires is in epoch milliseconds.
     */
    private record Bomb(LivingEntity entity, Location spot, long expires) {}

    /**
     * At most one bomb per player.
     */
    private final Map<UUID, Bomb> bombs = new HashMap<>();

    public KillerQueen(StandManager m, TimeStopManager ts, Abilities a) {
        super("killerqueen", m, ts, a, "Punch", "Plant Bomb", "Sheer Heart Attack", "Bites the Dust");
    }

    /**
     * Expiry is applied lazily here: an expired bomb is removed and treated as absent, so the
     * SKILL slot reverts to planting.
     */
    private Bomb bomb(Player p) {
        Bomb b = bombs.get(p.getUniqueId());
        if (b != null && System.currentTimeMillis() > b.expires) { bombs.remove(p.getUniqueId()); return null; }
        return b;
    }

    @Override
    public String label(Player p, StandManager.Slot slot) {
        // While a live bomb exists, the SKILL slot reads DETONATE instead of its normal label.
        return slot == StandManager.Slot.SKILL && bomb(p) != null ? "DETONATE" : super.label(p, slot);
    }

    @Override
    protected boolean basic(Player p, ConfigurationSection cfg) {
        a.strike(p, cfg.getDouble("range", 3.5), cfg.getDouble("damage", 6.0), 0.6);
        return true;
    }

    @Override
    protected boolean skill(Player p, ConfigurationSection cfg) {
        Bomb b = bomb(p);
        if (b == null) {
            // Plant on an entity in your crosshair, else on the ground you're aiming at.
            LivingEntity t = a.target(p, cfg.getDouble("plant-range", 5.0));
            // Aiming is only computed when no entity was targeted. This keeps entity and spot
            // mutually exclusive.
            Location spot = t != null ? null : a.aim(p, cfg.getDouble("plant-range", 5.0));
            // The default 20-second fuse gives an expiry of now + 20000 ms.
            bombs.put(p.getUniqueId(), new Bomb(t, spot,
                    System.currentTimeMillis() + (long) (cfg.getDouble("fuse-seconds", 20.0) * 1000)));
            m.anim(p, "cast");
            Location fx = t != null ? t.getLocation().add(0, 1, 0) : spot;
            fx.getWorld().spawnParticle(Particle.ENCHANTED_HIT, fx, 15, .3, .3, .3, 0);
            fx.getWorld().playSound(fx, Sound.BLOCK_NOTE_BLOCK_HAT, 1f, 1.8f);
            bar(p, t != null ? "Bomb planted on " + t.getName() + " — use again to detonate"
                    : "Bomb planted — use again to detonate");
            return false; // planting is free; detonation is the cast
        }
        // Detonate.
        bombs.remove(p.getUniqueId());
        // A bomb whose target is no longer valid (dead or removed) yields null. Nothing explodes,
        // yet the detonation still counts as a cast.
        Location at = b.entity != null ? b.entity.isValid() ? b.entity.getLocation().add(0, 1, 0) : null : b.spot;
        m.anim(p, "pose"); m.sound(p.getLocation(), "detonate");
        bar(p, "Click.");
        if (at != null) a.blast(p, at, cfg.getDouble("radius", 3.0), cfg.getDouble("damage", 8.0), 0.8);
        return true;
    }

    @Override
    protected boolean skill2(Player p, ConfigurationSection cfg) {
        // Sheer Heart Attack: a homing bomb snowball that explodes on contact.
        m.anim(p, "throw"); bar(p, "Sheer Heart Attack!");
        p.getWorld().playSound(p.getLocation(), Sound.ENTITY_CREEPER_PRIMED, 1f, 1.4f);
        double radius = cfg.getDouble("radius", 2.5), dmg = cfg.getDouble("damage", 6.0);
        Snowball s = a.shoot(p, Material.SKELETON_SKULL,
                p.getEyeLocation().getDirection().multiply(0.7), false, 0.0,
                (loc, hit) -> a.blast(p, loc, radius, dmg, 0.6));
        a.home(s, p, cfg.getDouble("homing-range", 12.0), 0.7);
        return true;
    }

    @Override
    protected boolean ultimate(Player p, ConfigurationSection cfg) {
        // Bites the Dust: only usable at low health — sends you back to your respawn point.
        double threshold = cfg.getDouble("health-threshold", 8.0);
        // The threshold is in health points, two per heart. The default 8 is shown as 4 hearts;
        // odd values truncate, so 7 reads "3 hearts".
        if (p.getHealth() > threshold) {
            p.sendActionBar(Component.text("Bites the Dust only works at " + (int) (threshold / 2) + " hearts or less."));
            return false;
        }
        m.anim(p, "pose"); m.sound(p.getLocation(), "bites-the-dust");
        // Brief blindness on everything nearby.
        for (LivingEntity le : a.around(p, p.getLocation(), 12.0))
            a.buff(le, 1.5, PotionEffectType.BLINDNESS, 0);
        // Restore health up to the configured amount, capped at max health.
        p.setHealth(Math.min(p.getAttribute(Attribute.MAX_HEALTH).getValue(), cfg.getDouble("heal-to", 14.0)));
        // Falls back to the world spawn when the player has no respawn location.
        Location home = p.getRespawnLocation() != null
                ? p.getRespawnLocation() : p.getWorld().getSpawnLocation();
        // Cleared before teleporting so fall distance built up before the teleport isn't applied
        // at the destination.
        p.setFallDistance(0);
        p.teleport(home);
        title(p, "BITES THE DUST!", "Time rewinds");
        return true;
    }
}

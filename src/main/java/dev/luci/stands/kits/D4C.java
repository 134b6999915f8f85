/*
 * D4C kit: a punch, a blink that leaves the player ghosted, a decoy that also drops mob aggro and
 * briefly hides the player, and a damage-reduction window. Durations read in seconds are turned
 * into ticks by multiplying by 20. The decoy's removal and the Love Train particles are later
 * tasks scheduled at cast time.
 */
package dev.luci.stands.kits;

import dev.luci.stands.Abilities;
import dev.luci.stands.StandManager;
import dev.luci.stands.TimeStopManager;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Mob;
import org.bukkit.entity.Player;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.potion.PotionEffectType;

public final class D4C extends BaseKit {

    public D4C(StandManager m, TimeStopManager ts, Abilities a) {
        super("d4c", m, ts, a, "Punch", "Dimension Hop", "Decoy", "Love Train");
    }

    @Override
    protected boolean basic(Player p, ConfigurationSection c) {
        a.strike(p, c.getDouble("range", 3.5), c.getDouble("damage", 6), 0.6);
        return true;
    }

    @Override
    protected boolean skill(Player p, ConfigurationSection c) {
        // Shout, blink forward, then ghost for a short while.
        m.anim(p, "dash");
        m.sound(p.getLocation(), "dojyaan");
        bar(p, "Dojyaaan~!");
        a.blink(p, c.getDouble("distance", 8), true);
        // The default 1.5 s becomes 30 ticks.
        a.ghost(p, (int) (c.getDouble("duration", 1.5) * 20), null);
        return true;
    }

    @Override
    protected boolean skill2(Player p, ConfigurationSection c) {
        // Leave a decoy of the player behind, make nearby mobs lose their target on the
        // player, and turn briefly invisible and fast.
        int ticks = (int) (c.getDouble("duration", 6) * 20);
        Location at = p.getLocation();
        // An armor stand dressed as the player, with their skull, their current armour pieces, and
        // their name shown above it.
        var decoy = p.getWorld().spawn(at, ArmorStand.class, as -> {
            as.setArms(true);
            as.setBasePlate(false);
            as.setInvulnerable(true);
            // Not persistent, so it is not saved when its chunk unloads.
            as.setPersistent(false);
            var head = new ItemStack(
                    Material.PLAYER_HEAD);
            head.editMeta(SkullMeta.class,
                    sm -> sm.setOwningPlayer(p));
            as.getEquipment().setHelmet(head);
            as.getEquipment().setChestplate(p.getInventory().getChestplate());
            as.getEquipment().setLeggings(p.getInventory().getLeggings());
            as.getEquipment().setBoots(p.getInventory().getBoots());
            // Locking every slot stops players taking or swapping the decoy's gear.
            as.addDisabledSlots(EquipmentSlot.values());
            as.customName(p.name());
            as.setCustomNameVisible(true);
        });
        // Only mobs within 20 blocks on each axis that currently target this player lose their
        // target; other mobs keep theirs.
        for (Entity e : p.getNearbyEntities(20, 20, 20)) {
            if (e instanceof Mob mob && p.equals(mob.getTarget())) mob.setTarget(null);
        }
        a.buff(p, 2, PotionEffectType.INVISIBILITY, 0);
        // The invisibility, speed and hidden stand all last 2 seconds (40 ticks), well short of
        // the default 6 second decoy.
        a.buff(p, 2, PotionEffectType.SPEED, 1);
        m.hideStand(p, 40);
        m.sound(at, "dojyaan");
        // After the duration (default 120 ticks), the decoy puffs and is removed, unless it has
        // already become invalid.
        later(ticks, () -> {
            if (decoy.isValid()) {
                decoy.getWorld().spawnParticle(Particle.CLOUD,
                        decoy.getLocation().add(0, 1, 0), 15, 0.3, 0.6, 0.3, 0.02);
                decoy.remove();
            }
        });
        return true;
    }

    @Override
    protected boolean ultimate(Player p, ConfigurationSection c) {
        // Love Train: you take less damage while it lasts.
        double secs = c.getDouble("duration", 5);
        m.anim(p, "pose");
        m.sound(p.getLocation(), "dojyaan");
        title(p, "LOVE TRAIN", "Damage against you is halved");
        // The multiplier defaults to 0.5 and lasts secs * 20 ticks.
        m.setVulnerable(p, c.getDouble("damage-taken-multiplier", 0.5), (int) (secs * 20));
        // One burst every 4 ticks: the default 5 s gives 25 bursts at ticks 0 to 96. A burst is
        // skipped while the player is offline.
        for (int t = 0; t < secs * 20; t += 4)
            later(t, () -> {
                if (p.isOnline())
                    p.getWorld().spawnParticle(Particle.END_ROD, p.getLocation().add(0, 1, 0), 12,
                            0.8, 1, 0.8, 0);
            });
        return true;
    }
}

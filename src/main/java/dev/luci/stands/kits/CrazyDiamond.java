/*
 * Crazy Diamond kit: a rush punch, a self heal with regeneration, an inventory repair, and a heal
 * that also clears harmful effects and fire on the user and nearby teammates. The repair returns
 * false when nothing was damaged, so its cooldown starts only after real work; the other abilities
 * always return true. The ultimate's restore uses the BAD list to decide which effects to remove.
 */
package dev.luci.stands.kits;

import dev.luci.stands.Abilities;
import dev.luci.stands.StandManager;
import dev.luci.stands.TimeStopManager;

import java.util.List;

import net.kyori.adventure.text.Component;

import org.bukkit.Particle;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.Damageable;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scoreboard.Team;

public final class CrazyDiamond extends BaseKit {

    /**
     * Effects stripped by restore; any effect not listed here survives it.
     */
    private static final List<PotionEffectType> BAD = List.of(PotionEffectType.POISON,
            PotionEffectType.WITHER, PotionEffectType.SLOWNESS, PotionEffectType.WEAKNESS,
            PotionEffectType.BLINDNESS, PotionEffectType.NAUSEA, PotionEffectType.MINING_FATIGUE);

    public CrazyDiamond(StandManager m, TimeStopManager ts, Abilities a) {
        super("crazydiamond", m, ts, a, "DORA", "Restore", "Fix Gear", "Full Restore");
    }

    @Override
    protected boolean basic(Player p, ConfigurationSection c) {
        // Rush behaviour, including reading the config, is delegated with this section, a sound
        // key and two shout texts.
        a.rush(p, c, "crazydiamond-rush", "DORARARARA!", "DORAAA!");
        return true;
    }

    @Override
    protected boolean skill(Player p, ConfigurationSection c) {
        // Heal yourself and regenerate briefly.
        m.anim(p, "cast");
        m.sound(p.getLocation(), "reverse");
        bar(p, "Restore!");
        a.heal(p, c.getDouble("instant-heal", 3));
        // Amplifier 2 is level III in game.
        a.buff(p, c.getDouble("regen-seconds", 3), PotionEffectType.REGENERATION, 2);
        return true;
    }

    @Override
    protected boolean skill2(Player p, ConfigurationSection c) {
        // Repair every damaged tool/weapon/armour piece in the inventory.
        int fixed = 0;
        // Walks the whole contents array. Empty slots come back null, and items whose meta is not
        // Damageable or has no damage are skipped, so fixed counts only real repairs.
        for (ItemStack it : p.getInventory().getContents()) {
            if (it == null || !(it.getItemMeta() instanceof Damageable d) || !d.hasDamage())
                continue;
            // editMeta writes the changed meta back to the stack; damage 0 repairs it fully.
            it.editMeta(Damageable.class, dm -> dm.setDamage(0));
            fixed++;
        }
        if (fixed == 0) {
            p.sendActionBar(Component.text("Nothing to fix."));
            return false; // don't burn the cooldown
        }
        m.anim(p, "cast");
        m.sound(p.getLocation(), "reverse");
        p.getWorld().spawnParticle(Particle.HAPPY_VILLAGER, p.getLocation().add(0, 1, 0), 25, 0.5, 0.6,
                0.5, 0);
        bar(p, "Fixed " + fixed + " item" + (fixed == 1 ? "" : "s") + "!");
        return true;
    }

    @Override
    protected boolean ultimate(Player p, ConfigurationSection c) {
        m.anim(p, "pose");
        m.sound(p.getLocation(), "reverse");
        title(p, "CRAZY DIAMOND!", "Restore!");
        // Full restore for the owner and for teammates within the radius.
        double amount = c.getDouble("heal", 12);
        double radius = c.getDouble("radius", 6);
        restore(p, amount);
        // A player with no team restores only themself. Teammates must be in the same world,
        // within radius blocks, and on the same scoreboard team.
        Team team = p.getScoreboard().getEntryTeam(p.getName());
        if (team != null)
            for (Player o : p.getWorld().getPlayers())
                if (!o.equals(p) && o.getLocation().distance(p.getLocation()) <= radius
                        && team.hasEntry(o.getName()))
                    restore(o, amount);
        return true;
    }

    /**
     * Heals, strips every BAD effect and puts out fire, then shows particles on the healed player.
     */
    private void restore(Player p, double amount) {
        a.heal(p, amount);
        BAD.forEach(p::removePotionEffect);
        p.setFireTicks(0);
        p.getWorld().spawnParticle(Particle.HAPPY_VILLAGER, p.getLocation().add(0, 1, 0), 30, 0.5,
                0.7, 0.5, 0);
    }
}

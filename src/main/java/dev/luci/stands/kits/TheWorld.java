/*
 * Maps The World's slots to Abilities calls, with the time-stop manager deciding two of them.
 * While the caster's own stop runs, label renames SKILL2, and skill2 drops a Road Roller blast
 * instead of dashing. ultimate starts that stop and returns false when TimeStopManager refuses.
 * Tuning values come from the slot's config section, with defaults.
 */
package dev.luci.stands.kits;

import dev.luci.stands.Abilities;
import dev.luci.stands.StandManager;
import dev.luci.stands.TimeStopManager;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;

/**
 * The World: a MUDA rush, a fan of knives and a dash. ULTIMATE ZA WARUDO stops
 * time for longer than Star Platinum; inside your own stop the dash becomes
 * ROAD ROLLER.
 */
public final class TheWorld extends BaseKit {

    public TheWorld(StandManager m, TimeStopManager ts, Abilities a) {
        super("theworld", m, ts, a, "MUDA", "Knives", "Dash", "ZA WARUDO");
    }

    @Override
    public String label(Player p, StandManager.Slot slot) {
        // While your own time stop lasts, the SKILL2 slot reads ROAD ROLLER instead of Dash.
        return slot == StandManager.Slot.SKILL2 && ts.hasStop(p) ? "ROAD ROLLER" : super.label(p, slot);
    }

    @Override
    protected boolean basic(Player p, ConfigurationSection cfg) {
        // The section is passed whole, so rush reads its own keys; this always returns true.
        a.rush(p, cfg, "theworld-rush", "MUDA MUDA MUDA!", "MUDAAA!");
        return true;
    }

    @Override
    protected boolean skill(Player p, ConfigurationSection cfg) {
        m.anim(p, "throw");
        m.sound(p.getLocation(), "knives");
        bar(p, "Knives!");
        // The default 5 knives over a 40 degree spread fly 10 degrees apart.
        a.volley(p, Material.IRON_SWORD, cfg.getInt("knives", 5), cfg.getDouble("spread", 40.0), 2.2,
                false, cfg.getDouble("damage", 3.0), null);
        return true;
    }

    @Override
    protected boolean skill2(Player p, ConfigurationSection cfg) {
        if (!ts.hasStop(p)) {
            m.anim(p, "dash");
            // Dash distance defaults to 6; its result is not checked, so this branch always
            // returns true.
            a.dash(p, cfg.getDouble("distance", 6.0));
            return true;
        }
        // ROAD ROLLER: only inside your own time stop, dropped where you aim.
        Location at = a.aim(p, cfg.getDouble("roller-range", 12.0));
        m.anim(p, "pose");
        // The stand stays forward 20 ticks, one second.
        m.standForward(p, 20);
        m.sound(at, "road-roller");
        title(p, "ROAD ROLLER DA!", "");
        a.blast(p, at, cfg.getDouble("roller-radius", 4.0), cfg.getDouble("roller-damage", 14.0),
                cfg.getDouble("roller-knockback", 1.0));
        return true;
    }

    @Override
    protected boolean ultimate(Player p, ConfigurationSection cfg) {
        // The default 5 seconds outlasts Star Platinum's 3.5. If the stop cannot start, false is
        // returned before any title, sound or stand motion.
        if (!ts.start(p, cfg.getDouble("duration", 5.0))) return false;
        title(p, "THE WORLD!", "ZA WARUDO! Time has stopped");
        m.sound(p.getLocation(), "timestop");
        // The stand stays forward 28 ticks, 1.4 seconds.
        m.standForward(p, 28);
        m.anim(p, "pose");
        return true;
    }
}

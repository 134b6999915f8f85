/*
 * Shared base for stand kits: it maps each slot to a config section name, builds cooldown keys of
 * the form id.section, and runs the slot's ability through use. use checks the cooldown first,
 * loads that slot's section or an empty one, calls the matching abstract ability, and starts the
 * cooldown only when the ability returns true. Helpers schedule delayed tasks and show action bar
 * text, titles and particle lines.
 */
package dev.luci.stands.kits;

import dev.luci.stands.Abilities;
import dev.luci.stands.StandKit;
import dev.luci.stands.StandManager;
import dev.luci.stands.TimeStopManager;

import java.time.Duration;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.format.TextDecoration;
import net.kyori.adventure.title.Title;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.MemoryConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.util.Vector;

/**
 * Shared plumbing for kits: per-ability config sections, cooldown keys, the slot -> method
 * dispatch, and little effect helpers. A kit only writes what makes it unique.
 */
public abstract class BaseKit implements StandKit {

    /**
     * Returned when the kit or the section is missing, so every getX call falls back to its
     * default.
     */
    private static final ConfigurationSection EMPTY = new MemoryConfiguration();

    protected final String id;
    protected final StandManager m;
    protected final TimeStopManager ts;
    protected final Abilities a;
    /**
     * Indexed by slot ordinal, so the labels passed in must follow the Slot enum's order and cover
     * every constant, or label throws ArrayIndexOutOfBoundsException.
     */
    private final String[] labels;

    protected BaseKit(String id, StandManager m, TimeStopManager ts, Abilities a,
                      String... labels) {
        this.id = id;
        this.m = m;
        this.ts = ts;
        this.a = a;
        this.labels = labels;
    }

    @Override
    public String id() {
        return id;
    }

    @Override
    public String label(Player p, StandManager.Slot slot) {
        return labels[slot.ordinal()];
    }

    /** Config section name for a slot. */
    protected String section(Player p, StandManager.Slot slot) {
        // The player is unused here. cooldownKey and use both build their key from this name, so
        // an override changes the section and the key together.
        return switch (slot) {
            case BASIC -> "basic";
            case SKILL -> "skill";
            case SKILL2 -> "skill2";
            case ULTIMATE -> "ultimate";
        };
    }

    @Override
    public String cooldownKey(Player p, StandManager.Slot slot) {
        return id + "." + section(p, slot);
    }

    protected ConfigurationSection c(String section) {
        // m.cfg(id) may return null. In that case, as when the named section is absent, the shared
        // empty section is returned.
        var all = m.cfg(id);
        ConfigurationSection s = all == null ? null : all.getConfigurationSection(section);
        return s != null ? s : EMPTY;
    }

    @Override
    public void use(Player p, StandManager.Slot slot) {
        String section = section(p, slot);
        // This is the same key that cooldownKey builds; keep the two in step.
        String key = id + "." + section;
        // While on cooldown, nothing runs and no config is read.
        if (m.onCooldown(p, key, label(p, slot))) return;
        ConfigurationSection cfg = c(section);
        boolean fired = switch (slot) {
            case BASIC -> basic(p, cfg);
            case SKILL -> skill(p, cfg);
            case SKILL2 -> skill2(p, cfg);
            case ULTIMATE -> ultimate(p, cfg);
        };
        // The cooldown is read from the same section, default 5. An ability that returns false
        // leaves the cooldown untouched.
        if (fired) m.cooldown(p, key, cfg.getDouble("cooldown", 5));
    }

    /** Each ability returns true to put itself on cooldown, false to abort quietly. */
    protected abstract boolean basic(Player p, ConfigurationSection c);

    protected abstract boolean skill(Player p, ConfigurationSection c);

    protected abstract boolean skill2(Player p, ConfigurationSection c);

    protected abstract boolean ultimate(Player p, ConfigurationSection c);

    // ------------------------------------------------------------------
    // Small effect helpers shared by several kits.
    // ------------------------------------------------------------------

    protected void later(long ticks, Runnable r) {
        // Runs r on the server's main thread after the given number of ticks (20 per second).
        Bukkit.getScheduler().runTaskLater(m.plugin(), r, ticks);
    }

    protected void bar(Player p, String text) {
        p.sendActionBar(Component.text(text, NamedTextColor.GOLD, TextDecoration.BOLD));
    }

    protected void title(Player p, String big, String small) {
        p.showTitle(Title.title(Component.text(big, NamedTextColor.GOLD, TextDecoration.BOLD),
                Component.text(small, NamedTextColor.YELLOW),
                Title.Times.times(Duration.ZERO, Duration.ofMillis(1500), Duration.ofMillis(400))));
    }

    /** A particle line from the player's eyes along the look direction. */
    protected void line(Player p, double length, Particle particle) {
        Location eye = p.getEyeLocation();
        Vector d = eye.getDirection();
        // Starts 1 block out and steps 0.4 blocks. A length of 8 gives points at 1, 1.4, ... 7.8,
        // about 18 particles.
        for (double t = 1; t <= length; t += 0.4)
            p.getWorld().spawnParticle(particle, eye.clone().add(d.clone().multiply(t)),
                    1, 0, 0, 0, 0);
    }
}

/*
 * Keeps each player's stand PvP switch and duel win and loss counts in their persistent data, and
 * runs duels in memory. A duel begins when the challenged player answers with the same /stand duel
 * command. That makes start heal both players, clear their cooldowns and schedule a countdown, and
 * canFight lets the two hit each other only once the countdown sets started. The duel ends through
 * end, called on lethal damage or a quit, which updates the counters, pays the winner XP and heals
 * both. Challenges and duels live only in the two maps, so a restart loses them.
 */
package dev.luci.stands;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.event.ClickEvent;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.format.TextDecoration;
import net.kyori.adventure.title.Title;

import org.bukkit.Bukkit;
import org.bukkit.NamespacedKey;
import org.bukkit.attribute.Attribute;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.persistence.PersistentDataType;

/** The stand PvP switch, the rules for who may fight whom, and duels. */
public final class PvpManager implements Listener {

    /**
     * Owner of the keys and scheduled tasks, and the way to the stand manager and the config.
     */
    private final StandsPlugin plugin;
    /** stored on the player, like the stand and its level. */
    private final NamespacedKey kPvp, kWins, kLosses;

    /** one duel between two players; fighting starts once the countdown is over. */
    private static final class Duel {
        /**
         * a is the challenger and b the player who accepted, since acceptance calls start(o, p).
         */
        final UUID a, b;
        /**
         * False through the countdown; only the last countdown task sets it, and nothing here
         * clears it, because the duel leaves the maps instead.
         */
        boolean started;
        Duel(Player a, Player b) { this.a = a.getUniqueId(); this.b = b.getUniqueId(); }
        /**
         * Any id other than a gives a, so only one of the two duelists should be passed: other(a)
         * is b, other(b) is a.
         */
        UUID other(UUID id) { return id.equals(a) ? b : a; }
    }

    /** challenger to the challenged player. */
    private final Map<UUID, UUID> challenges = new HashMap<>();
    /** both duelists map to their shared duel. */
    private final Map<UUID, Duel> duels = new HashMap<>();

    public PvpManager(StandsPlugin plugin) {
        this.plugin = plugin;
        this.kPvp = new NamespacedKey(plugin, "pvp");
        this.kWins = new NamespacedKey(plugin, "duel_wins");
        this.kLosses = new NamespacedKey(plugin, "duel_losses");
    }

    // ================================================================ pvp switch

    /** off until the player turns it on. */
    public boolean pvpOn(Player p) {
        return p.getPersistentDataContainer().getOrDefault(kPvp, PersistentDataType.BOOLEAN, false);
    }

    /** returns the new state. */
    public boolean togglePvp(Player p) {
        // The flag is absent until the first toggle, so that first toggle reads false and stores
        // true.
        boolean on = !pvpOn(p);
        p.getPersistentDataContainer().set(kPvp, PersistentDataType.BOOLEAN, on);
        return on;
    }

    /** two dueling each other fight once the countdown is over, whatever their switches; others need pvp on both sides. */
    public boolean canFight(Player attacker, Player target) {
        // Duels are compared by identity. Players in different duels, or a duelist and an
        // outsider, fall through to the switches, so a duelist may still fight an outsider when
        // both have PvP on.
        Duel d = duels.get(attacker.getUniqueId());
        // Between the two duelists only the countdown decides: false until FIGHT!, then true even
        // with both switches off.
        if (d != null && d == duels.get(target.getUniqueId())) return d.started;
        return pvpOn(attacker) && pvpOn(target);
    }

    /**
     * Both counters read 0 for a player who has never dueled; end is their only writer here.
     */
    public int wins(Player p) {
        return p.getPersistentDataContainer().getOrDefault(kWins, PersistentDataType.INTEGER, 0);
    }

    public int losses(Player p) {
        return p.getPersistentDataContainer().getOrDefault(kLosses, PersistentDataType.INTEGER, 0);
    }

    // ================================================================ duels

    /** challenges the named player, or accepts their challenge when they challenged p first. */
    public void duel(Player p, String name) {
        // Exact name lookup; an unknown or offline name gives null and the usage hint, and so does
        // naming yourself.
        Player o = Bukkit.getPlayerExact(name);
        if (o == null || o.equals(p)) {
            p.sendMessage(Component.text("Challenge another online player: /stand duel <player>", NamedTextColor.RED));
            return;
        }
        // Checked before acceptance, so an old challenge to or from someone now in another duel
        // cannot start a second duel.
        if (duels.containsKey(p.getUniqueId()) || duels.containsKey(o.getUniqueId())) {
            p.sendMessage(Component.text("One of you is already in a duel.", NamedTextColor.RED));
            return;
        }
        // Acceptance means o's recorded target is p. The entry is removed before start so the same
        // challenge cannot be accepted twice.
        if (p.getUniqueId().equals(challenges.get(o.getUniqueId()))) {
            challenges.remove(o.getUniqueId());
            start(o, p);
            return;
        }
        // a new challenge replaces the challenger's earlier one.
        challenges.put(p.getUniqueId(), o.getUniqueId());
        p.sendMessage(Component.text("You challenged " + o.getName() + " to a stand duel.", NamedTextColor.GOLD));
        // The clickable text runs this same method from the challenged player's side, which then
        // takes the acceptance branch.
        o.sendMessage(Component.text(p.getName() + " challenges you to a stand duel. ", NamedTextColor.GOLD)
                .append(Component.text("/stand duel " + p.getName(), NamedTextColor.YELLOW, TextDecoration.BOLD)
                        .clickEvent(ClickEvent.runCommand("/stand duel " + p.getName())))
                .append(Component.text(" to accept.", NamedTextColor.GRAY)));
    }

    private void start(Player a, Player b) {
        // Both ids map to one Duel object, so canFight and the countdown tasks can compare by
        // identity.
        Duel d = new Duel(a, b);
        duels.put(d.a, d);
        duels.put(d.b, d);
        // Each player is brought to full health, stops burning and loses their stand cooldowns, so
        // the fight starts even.
        for (Player p : new Player[]{a, b}) {
            heal(p);
            plugin.stands().clearCooldowns(p);
        }
        // 3, 2, 1 a second apart, then FIGHT at 60 ticks.
        String[] counts = {"3", "2", "1", "FIGHT!"};
        for (int i = 0; i < counts.length; i++) {
            String text = counts[i];
            boolean last = i == counts.length - 1;
            // The delay is i * 20 ticks, so i = 3 (FIGHT!) lands at 60. Each title stays 900 ms
            // and fades out over 100 ms, filling the second before the next.
            Bukkit.getScheduler().runTaskLater(plugin, () -> {
                // a duel that already ended (a duelist quit) counts down no further.
                if (duels.get(d.a) != d) return;
                // started flips only here; the identity test above also keeps stale tasks away
                // from a newer duel of the same player.
                if (last) d.started = true;
                for (UUID id : new UUID[]{d.a, d.b}) {
                    Player p = Bukkit.getPlayer(id);
                    if (p != null) p.showTitle(Title.title(
                            Component.text(text, last ? NamedTextColor.RED : NamedTextColor.GOLD, TextDecoration.BOLD),
                            Component.text("Duel", NamedTextColor.GRAY),
                            Title.Times.times(Duration.ZERO, Duration.ofMillis(900), Duration.ofMillis(100))));
                }
            }, i * 20L);
        }
    }

    private void heal(Player p) {
        // Sets health to the current max-health attribute value, so modifiers that raise it are
        // honoured.
        p.setHealth(p.getAttribute(Attribute.MAX_HEALTH).getValue());
        p.setFireTicks(0);
    }

    private void end(Duel d, Player loser) {
        // Both entries go first, so any pending countdown tasks stop and canFight falls back to
        // the switches.
        duels.remove(d.a);
        duels.remove(d.b);
        // getPlayer gives null for an offline winner; then only the loser's side is recorded.
        Player winner = Bukkit.getPlayer(d.other(loser.getUniqueId()));
        // Counters are read and rewritten; for example, 4 losses become 5.
        loser.getPersistentDataContainer().set(kLosses, PersistentDataType.INTEGER, losses(loser) + 1);
        heal(loser);
        loser.showTitle(Title.title(Component.text("DEFEAT", NamedTextColor.RED, TextDecoration.BOLD),
                Component.text("You lost the duel", NamedTextColor.GRAY)));
        if (winner == null) return;
        winner.getPersistentDataContainer().set(kWins, PersistentDataType.INTEGER, wins(winner) + 1);
        // XP reward from xp.duel-win in the config, 150 when unset.
        plugin.stands().addXp(winner, plugin.getConfig().getDouble("xp.duel-win", 150));
        heal(winner);
        winner.showTitle(Title.title(Component.text("VICTORY", NamedTextColor.GOLD, TextDecoration.BOLD),
                Component.text("You won the duel against " + loser.getName(), NamedTextColor.YELLOW)));
    }

    /** a blow that would kill a duelist ends the duel instead: nobody dies or drops anything. */
    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onLethal(EntityDamageEvent e) {
        // HIGHEST priority runs this after most other handlers, so their changes to the damage are
        // seen, and ignoreCancelled skips blows they already cancelled. Only players can be
        // duelists.
        if (!(e.getEntity() instanceof Player p)) return;
        Duel d = duels.get(p.getUniqueId());
        // Lethal means final damage, after reductions, at least the current health: 6.0 at 6.0
        // health ends the duel, 5.9 does not. Any source counts, falls and mobs included, and the
        // countdown is no exception.
        if (d == null || e.getFinalDamage() < p.getHealth()) return;
        // Cancelling keeps the player alive, so nothing dies or drops; end then heals both
        // duelists.
        e.setCancelled(true);
        end(d, p);
    }

    /** a duelist who quits loses; their open challenges are dropped. */
    @EventHandler
    public void onQuit(PlayerQuitEvent e) {
        UUID id = e.getPlayer().getUniqueId();
        // Drops the quitter's own challenge, then, through the values view, every challenge aimed
        // at them.
        challenges.remove(id);
        challenges.values().removeIf(id::equals);
        Duel d = duels.get(id);
        // The quitter is passed as loser, so the opponent, still online, gets the win and the XP.
        if (d != null) end(d, e.getPlayer());
    }
}

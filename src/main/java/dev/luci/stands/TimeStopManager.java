/*
 * Freezes a sphere of entities around a caster for a set time, then releases them and applies the
 * damage they took while stopped. start records a Stop, freezes nearby living entities and
 * projectiles, and shows a boss bar. A one-tick timer runs tick, which ends expired stops, updates
 * the bar, releases frozen players whose stand is in TIME_STOPPERS once the counter delay has
 * passed, and zeroes non-player velocities. Event handlers cancel actions by frozen entities and
 * turn hits on frozen victims into stored totals, which end applies in one burst before opening a
 * one-second PostWindow. The applying flag lets those burst hits pass through onDamage untouched.
 */
package dev.luci.stands;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.kyori.adventure.bossbar.BossBar;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.NamespacedKey;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.SoundCategory;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeModifier;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Display;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Interaction;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Mob;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityShootBowEvent;
import org.bukkit.event.entity.ProjectileLaunchEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerItemConsumeEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerSwapHandItemsEvent;
import org.bukkit.inventory.EquipmentSlotGroup;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.util.Vector;

/** The World / Star Platinum ability: freezes everything (and everyone) in a
 *  radius, lets the caster keep fighting, and stores then releases all damage
 *  dealt during the stop when time resumes. A yellow boss bar tracks the stop. */
public final class TimeStopManager implements Listener {

    /**
     * Stand ids compared against plugin.stands().standOf in tick; a frozen player holding one of
     * these is released after the counter delay.
     */
    static final Set<String> TIME_STOPPERS = Set.of("theworld", "starplatinum");

    private final StandsPlugin plugin;
    /**
     * Shared by addMod and clearMods, which find the freeze modifiers by this key; onJoin and
     * onQuit rely on it to strip any modifier left behind.
     */
    private final NamespacedKey modKey;

    /**
     * One entry per active stop. Several can coexist, because start only refuses a cast within
     * radius + 5 of an existing centre.
     */
    private final List<Stop> stops = new ArrayList<>();
    /**
     * Damage limits that follow each ended stop. tick drops them once the current time passes
     * their until.
     */
    private final List<PostWindow> windows = new ArrayList<>();
    /**
     * Set only around damageRaw in end, so onDamage neither re-stores nor re-caps those hits.
     */
    private boolean applying; // guard: our own raw stored-damage hits bypass hooks

    /**
     * Read on every call, so a config change applies to the next hit. Defaults to 10.0.
     */
    private double cap() {
        return plugin.getConfig().getDouble("time-stop.stored-damage-cap", 10.0);
    }

    /**
     * State for one cast. frozen keeps every id ever frozen; released is a subset that may act
     * again, so a live freeze means in frozen and not in released.
     */
    final class Stop {
        final UUID caster;
        final long start = System.currentTimeMillis();
        /**
         * Wall-clock deadline: start + seconds * 1000, truncated, so 5.5 seconds gives start +
         * 5500 ms.
         */
        final long end;
        /**
         * Fixed at the cast location, so the zone does not follow the caster.
         */
        final Location center;
        final double radius;
        final Set<UUID> frozen = new HashSet<>();
        final Set<UUID> released = new HashSet<>(); // fight-again list
        final Map<UUID, Double> stored = new HashMap<>();
        /**
         * Velocity each projectile had when frozen, given back by unfreeze.
         */
        final Map<UUID, Vector> projectiles = new HashMap<>();
        /**
         * Each mob's AI flag before freezing, so a mob that already had AI off keeps it off on
         * release.
         */
        final Map<UUID, Boolean> mobAi = new HashMap<>();
        final BossBar bar;

        Stop(Player caster, double seconds, double radius) {
            this.caster = caster.getUniqueId();
            this.center = caster.getLocation();
            this.radius = radius;
            this.end = start + (long) (seconds * 1000);
            this.bar = BossBar.bossBar(
                    Component.text("TIME HAS STOPPED", NamedTextColor.GOLD), 1f,
                    BossBar.Color.YELLOW, BossBar.Overlay.PROGRESS);
        }
    }

    /**
     * capLeft maps a victim id to how much more damage the caster may deal it before until.
     */
    private record PostWindow(UUID caster, Map<UUID, Double> capLeft, long until) {}

    public TimeStopManager(StandsPlugin plugin) {
        this.plugin = plugin;
        this.modKey = new NamespacedKey(plugin, "timestop");
        // Runs tick every server tick, starting one tick after construction.
        Bukkit.getScheduler().runTaskTimer(plugin, this::tick, 1L, 1L);
    }

    // ---------------------------------------------------------------- query

    public boolean isFrozen(Entity e) {
        // Any stop counts: released in one stop but frozen in another still reads as frozen.
        for (Stop s : stops)
            if (s.frozen.contains(e.getUniqueId()) && !s.released.contains(e.getUniqueId())) return true;
        return false;
    }

    public Stop stopOf(Player caster) {
        for (Stop s : stops) if (s.caster.equals(caster.getUniqueId())) return s;
        return null;
    }

    public boolean hasStop(Player caster) { return stopOf(caster) != null; }

    /**
     * The world check comes first, since Location.distance throws for locations in different
     * worlds. The extra 5 blocks keep a new stop from starting just past an existing edge.
     */
    public boolean anyNear(Location l) {
        for (Stop s : stops)
            if (s.center.getWorld() == l.getWorld() && s.center.distance(l) <= s.radius + 5) return true;
        return false;
    }

    // ---------------------------------------------------------------- start

    public boolean start(Player caster, double seconds) {
        // Refuses without creating a Stop if the caster stands in or near another zone.
        if (anyNear(caster.getLocation())) {
            caster.sendActionBar(Component.text("Time is already stopped here.", NamedTextColor.RED));
            return false;
        }
        // Zone radius from config, default 30 blocks.
        double radius = plugin.getConfig().getDouble("time-stop.radius", 30);
        Stop s = new Stop(caster, seconds, radius);
        stops.add(s);

        // getNearbyEntities searches a box of half-size radius; the distance check below trims it
        // to a sphere.
        for (Entity e : caster.getWorld().getNearbyEntities(caster.getLocation(), radius, radius, radius)) {
            if (e.equals(caster)) continue;
            if (e.getLocation().distance(s.center) > radius) continue;
            // Players the pvp check says the caster cannot fight are left unfrozen.
            if (e instanceof Player other && !plugin.pvp().canFight(caster, other)) continue;
            freeze(s, e);
        }

        // expanding ring particles
        for (int i = 0; i < 10; i++) {
            // Ring radii step outward one per tick; with radius 30 they run 2, 5, 8 … 29 (i = 9
            // gives 2 + 27).
            double r = 2 + i * (radius / 10);
            Bukkit.getScheduler().runTaskLater(plugin,
                    () -> ring(s.center.clone().add(0, 1, 0), r), i);
        }
        // Only players in the caster's world within radius + 10 at cast time get the bar; end
        // hides it from every online player.
        for (Player p : caster.getWorld().getPlayers())
            if (p.getLocation().distance(s.center) <= radius + 10) p.showBossBar(s.bar);
        return true;
    }

    private void ring(Location c, double r) {
        // At least 24 points, more for large rings: r = 29 gives 174.
        int pts = (int) Math.max(24, r * 6);
        for (int i = 0; i < pts; i++) {
            double a = 2 * Math.PI * i / pts;
            c.getWorld().spawnParticle(Particle.REVERSE_PORTAL,
                    c.clone().add(Math.cos(a) * r, 0, Math.sin(a) * r), 1, 0, 0.6, 0, 0);
        }
    }

    private void freeze(Stop s, Entity e) {
        // Marker-like entities are never frozen.
        if (e instanceof ArmorStand || e instanceof Display || e instanceof Interaction) return;
        // A projectile keeps its velocity in s.projectiles and hangs in place with gravity off
        // until unfreeze.
        if (e instanceof Projectile pr) {
            s.projectiles.put(pr.getUniqueId(), pr.getVelocity());
            pr.setVelocity(new Vector());
            pr.setGravity(false);
            s.frozen.add(pr.getUniqueId());
            return;
        }
        // Other non-living entities, such as dropped items, are ignored.
        if (!(e instanceof LivingEntity le)) return;
        s.frozen.add(le.getUniqueId());
        le.setVelocity(new Vector());
        if (le instanceof Player p) {
            // MULTIPLY_SCALAR_1 with −1.0 multiplies by (1 − 1) = 0, so speed, jump and gravity
            // all drop to zero; onMove blocks any remaining position change.
            addMod(p, Attribute.MOVEMENT_SPEED);
            addMod(p, Attribute.JUMP_STRENGTH);
            addMod(p, Attribute.GRAVITY);
            // 20 ticks, one second of blindness.
            p.addPotionEffect(new PotionEffect(PotionEffectType.BLINDNESS, 20, 0, false, false, false));
        } else if (le instanceof Mob m) {
            // Mobs are held by AI off, gravity off and the velocity reset in tick.
            s.mobAi.put(m.getUniqueId(), m.hasAI());
            m.setAI(false);
            m.setGravity(false);
        }
    }

    private void addMod(Player p, Attribute a) {
        var inst = p.getAttribute(a);
        // The key check keeps at most one freeze modifier per attribute when a player is frozen by
        // overlapping stops.
        if (inst == null || inst.getModifier(modKey) != null) return;
        inst.addModifier(new AttributeModifier(modKey, -1.0,
                AttributeModifier.Operation.MULTIPLY_SCALAR_1, EquipmentSlotGroup.ANY));
    }

    private void clearMods(Player p) {
        for (Attribute a : List.of(Attribute.MOVEMENT_SPEED, Attribute.JUMP_STRENGTH, Attribute.GRAVITY)) {
            var inst = p.getAttribute(a);
            if (inst != null && inst.getModifier(modKey) != null) inst.removeModifier(modKey);
        }
    }

    /**
     * Entities that no longer exist are skipped. A mob without a recorded AI flag gets AI back on.
     */
    private void unfreeze(Stop s, UUID id) {
        Entity e = Bukkit.getEntity(id);
        if (e == null) return;
        if (e instanceof Player p) {
            clearMods(p);
        } else if (e instanceof Mob m) {
            m.setAI(s.mobAi.getOrDefault(id, true));
            m.setGravity(true);
        } else if (e instanceof Projectile pr) {
            pr.setGravity(true);
            Vector v = s.projectiles.get(id);
            if (v != null) pr.setVelocity(v);
        }
    }

    // ----------------------------------------------------------------- end

    private void end(Stop s) {
        // Removed before anything else, so isFrozen and onDamage stop seeing this zone while
        // stored damage is applied.
        stops.remove(s);
        Player caster = Bukkit.getPlayer(s.caster);

        // Released players already had their modifiers cleared in tick.
        for (UUID id : s.frozen) if (!s.released.contains(id)) unfreeze(s, id);
        for (Player p : Bukkit.getOnlinePlayers()) p.hideBossBar(s.bar);
        s.center.getWorld().playSound(s.center, Sound.BLOCK_BEACON_DEACTIVATE, SoundCategory.PLAYERS, 3f, 0.6f);

        // release stored damage (capped vs Stand users)
        Map<UUID, Double> left = new HashMap<>();
        // Each stored total lands as one hit through damageRaw. The finally block resets applying
        // even if that call throws, otherwise every later onDamage would return early.
        for (var en : s.stored.entrySet()) {
            Entity e = Bukkit.getEntity(en.getKey());
            if (!(e instanceof LivingEntity le) || le.isDead()) continue;
            applying = true;
            try {
                plugin.stands().damageRaw(caster, le, en.getValue());
            } finally {
                applying = false;
            }
            // Knockback needs the caster's position, so it is skipped when the caster is offline.
            if (caster != null) {
                // Knockback pushes the target horizontally away from the caster with a fixed
                // upward lift; a target at the caster's x and z gets only the lift.
                Vector push = le.getLocation().toVector()
                        .subtract(caster.getLocation().toVector()).setY(0);
                if (push.lengthSquared() > 0) push.normalize();
                le.setVelocity(push.multiply(0.9).setY(0.35));
            }
            le.getWorld().spawnParticle(Particle.CRIT, le.getLocation().add(0, 1, 0), 30, 0.3, 0.5, 0.3, 0.3);
        }
        // 1-second safety cap on anything still standing that was a Stand target
        for (UUID id : s.frozen) {
            // Allowance for the next second is cap minus stored damage, floored at zero: cap 10
            // with 7 stored leaves 3, with 12 stored leaves 0.
            if (Bukkit.getEntity(id) != null && plugin.stands().standRules(caster, Bukkit.getEntity(id))) {
                left.put(id, Math.max(0, cap() - s.stored.getOrDefault(id, 0.0)));
            }
        }
        // A window is added even when left is empty; it then limits nothing.
        windows.add(new PostWindow(s.caster, left, System.currentTimeMillis() + 1000));
        if (caster != null) caster.sendActionBar(Component.text("Time resumes.", NamedTextColor.GOLD));
    }

    public void endAll() {
        // Iterates a copy because end removes each stop from the list.
        new ArrayList<>(stops).forEach(this::end);
    }

    // ---------------------------------------------------------------- tick

    private void tick() {
        long now = System.currentTimeMillis();
        // Pruned before any damage check can read a stale window.
        windows.removeIf(w -> now > w.until);
        // Delay in seconds from config, converted to ms; default 1.0 gives 1000.
        double counterAfter = plugin.getConfig().getDouble("time-stop.counter-after", 1.0) * 1000;

        // Copy, because end removes entries during the loop.
        for (Stop s : new ArrayList<>(stops)) {
            Player caster = Bukkit.getPlayer(s.caster);
            // A caster who quit, died or ran out of time ends the stop on this tick.
            if (caster == null || caster.isDead() || now >= s.end) {
                end(s);
                continue;
            }
            // Bar shows the remaining fraction, clamped to 0–1: a 5000 ms stop with 2000 ms left
            // gives 0.4.
            s.bar.progress(Math.max(0, Math.min(1f,
                    (float) (s.end - now) / (s.end - s.start))));

            // stopper stands can act after the counter delay
            if (now - s.start >= counterAfter) {
                // A player is added to released at most once per stop; later ticks skip them.
                for (UUID id : s.frozen) {
                    if (s.released.contains(id)) continue;
                    Entity e = Bukkit.getEntity(id);
                    if (!(e instanceof Player p)) continue;
                    String stand = plugin.stands().standOf(p);
                    if (stand != null && TIME_STOPPERS.contains(stand)) {
                        s.released.add(id);
                        clearMods(p);
                        p.sendActionBar(Component.text("You can move in stopped time!", NamedTextColor.LIGHT_PURPLE));
                    }
                }
            }
            // keep everything still
            for (UUID id : s.frozen) {
                if (s.released.contains(id)) continue;
                Entity e = Bukkit.getEntity(id);
                // Players are held by attribute modifiers and onMove, so only non-players have
                // velocity reset each tick.
                if (e != null && !(e instanceof Player)) e.setVelocity(new Vector());
            }
        }
    }

    // --------------------------------------------------------------- events

    @EventHandler
    public void onLaunch(ProjectileLaunchEvent e) {
        // Only projectiles shot by players are handled here.
        if (!(e.getEntity().getShooter() instanceof Player shooter)) return;
        if (isFrozen(shooter)) { e.setCancelled(true); return; }
        // projectiles fired by the caster or a released player freeze shortly after launch
        for (Stop s : stops) {
            if (s.caster.equals(shooter.getUniqueId()) || s.released.contains(shooter.getUniqueId())) {
                Projectile pr = e.getEntity();
                // Three ticks later the projectile stops in the air, but only if it still exists
                // and the stop has not ended meanwhile.
                Bukkit.getScheduler().runTaskLater(plugin, () -> {
                    if (pr.isValid() && stops.contains(s)) freeze(s, pr);
                }, 3L);
            }
        }
    }

    /**
     * Projectile hits count as the shooter's when the shooter is an entity; otherwise the
     * projectile itself is the attacker.
     */
    private Entity attackerOf(Entity damager) {
        if (damager instanceof Projectile pr && pr.getShooter() instanceof Entity sh) return sh;
        return damager;
    }

    /**
     * HIGH priority with ignoreCancelled, so hits already cancelled earlier are neither stored nor
     * capped.
     */
    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onDamage(EntityDamageByEntityEvent e) {
        if (applying) return;
        Entity attacker = attackerOf(e.getDamager());

        // frozen entities can't deal damage
        if (isFrozen(attacker)) { e.setCancelled(true); return; }

        // store damage dealt to stopped entities
        Entity victim = e.getEntity();
        for (Stop s : stops) {
            // Only the first stop that holds the victim frozen stores the hit.
            if (!s.frozen.contains(victim.getUniqueId()) || s.released.contains(victim.getUniqueId())) continue;
            e.setCancelled(true);
            double have = s.stored.getOrDefault(victim.getUniqueId(), 0.0);
            double total = have + e.getDamage();
            // Under stand rules the total is capped: cap 10, 8 stored, a 5-point hit stores 10;
            // without them it stores 13.
            s.stored.put(victim.getUniqueId(),
                    plugin.stands().standRules(attacker instanceof Player ap ? ap : null, victim)
                            ? Math.min(cap(), total) : total);
            victim.getWorld().spawnParticle(Particle.CRIT, victim.getLocation().add(0, 1, 0), 6, 0.2, 0.4, 0.2, 0.1);
            victim.getWorld().playSound(victim.getLocation(), Sound.ENTITY_PLAYER_ATTACK_STRONG, 0.6f, 1.4f);
            return;
        }
        // the 1-second safety cap after time resumes
        for (PostWindow w : windows) {
            // The caster's first window that lists this victim decides the hit.
            if (!w.caster.equals(attacker.getUniqueId())) continue;
            Double left = w.capLeft.get(victim.getUniqueId());
            if (left == null) continue;
            // Left 3 with a 5-point hit deals 3 and leaves 0; a later hit gets 0 and is cancelled.
            double dmg = Math.min(e.getDamage(), left);
            w.capLeft.put(victim.getUniqueId(), left - dmg);
            if (dmg <= 0) e.setCancelled(true); else e.setDamage(dmg);
            return;
        }
    }

    @EventHandler(ignoreCancelled = true)
    public void onMove(PlayerMoveEvent e) {
        if (!isFrozen(e.getPlayer())) return;
        Location from = e.getFrom(), to = e.getTo();
        // Only position is compared, so frozen players can still turn their head.
        if (from.getX() != to.getX() || from.getY() != to.getY() || from.getZ() != to.getZ()) {
            Location fixed = from.clone();
            fixed.setYaw(to.getYaw());
            fixed.setPitch(to.getPitch());
            e.setTo(fixed);
        }
    }

    /**
     * LOWEST priority cancels before handlers at other priorities run; this and the similar
     * handlers below block each action by a frozen player.
     */
    @EventHandler(priority = EventPriority.LOWEST)
    public void onInteract(PlayerInteractEvent e) {
        if (isFrozen(e.getPlayer())) e.setCancelled(true);
    }

    @EventHandler(priority = EventPriority.LOWEST)
    public void onInteractEntity(PlayerInteractEntityEvent e) {
        if (isFrozen(e.getPlayer())) e.setCancelled(true);
    }

    @EventHandler(priority = EventPriority.LOWEST)
    public void onSwap(PlayerSwapHandItemsEvent e) {
        if (isFrozen(e.getPlayer())) e.setCancelled(true);
    }

    @EventHandler(priority = EventPriority.LOWEST)
    public void onDrop(PlayerDropItemEvent e) {
        if (isFrozen(e.getPlayer())) e.setCancelled(true);
    }

    @EventHandler(priority = EventPriority.LOWEST)
    public void onBow(EntityShootBowEvent e) {
        // Covers any entity with a bow, so frozen mobs cannot shoot either.
        if (isFrozen(e.getEntity())) e.setCancelled(true);
    }

    @EventHandler(priority = EventPriority.LOWEST)
    public void onBreak(BlockBreakEvent e) {
        if (isFrozen(e.getPlayer())) e.setCancelled(true);
    }

    @EventHandler(priority = EventPriority.LOWEST)
    public void onPlace(BlockPlaceEvent e) {
        if (isFrozen(e.getPlayer())) e.setCancelled(true);
    }

    @EventHandler(priority = EventPriority.LOWEST)
    public void onConsume(PlayerItemConsumeEvent e) {
        if (isFrozen(e.getPlayer())) e.setCancelled(true);
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent e) {
        // Strips freeze modifiers so they are not kept on a quitting player, and ends the stop
        // this player cast, if any.
        clearMods(e.getPlayer());
        Stop own = stopOf(e.getPlayer());
        if (own != null) end(own);
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent e) {
        clearMods(e.getPlayer()); // safety net against stuck frozen-state modifiers
    }
}

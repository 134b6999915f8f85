package dev.luci.stands;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.format.TextDecoration;

import org.bukkit.Bukkit;
import org.bukkit.FluidCollisionMode;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.attribute.Attribute;
import org.bukkit.block.Block;
import org.bukkit.block.Container;
import org.bukkit.block.data.BlockData;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Mob;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.entity.Snowball;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.ProjectileHitEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.util.RayTraceResult;
import org.bukkit.util.Vector;

/**
 * The building blocks the stand kits are made of. Targeting goes through
 * {@link #valid(Player, Entity)}, and movement primitives check
 * {@link TimeStopManager#isFrozen(Entity)} so frozen entities are not pushed.
 *
 * <p>This class also owns projectiles: every shot is a snowball with an item skin, tracked by an id
 * in its persistent data; hits are resolved here and damage is applied through the stand manager.
 */
public final class Abilities implements Listener {

    /** Item models (in the jojo namespace) given to shot skins by material. */
    private static final Map<Material, String> SKINS = Map.of(
            Material.IRON_SWORD, "knife",
            Material.EMERALD, "emerald",
            Material.IRON_NUGGET, "nail",
            Material.STICK, "swordtip");

    private final StandManager m;
    private final TimeStopManager ts;
    private final NamespacedKey kShot;
    private final Map<String, Shot> shots = new HashMap<>();
    /**
     * Holds each edited block's original data until it is restored.
     */
    private final Map<Location, BlockData> tempBlocks = new HashMap<>();
    private int shotSeq;

    public Abilities(StandManager m, TimeStopManager ts) {
        this.m = m;
        this.ts = ts;
        this.kShot = new NamespacedKey(m.plugin(), "shot");
        Bukkit.getPluginManager().registerEvents(this, m.plugin());
    }

    // ---- scheduling ---------------------------------------------------------------------------

    private void later(long ticks, Runnable r) {
        Bukkit.getScheduler().runTaskLater(m.plugin(), r, ticks);
    }

    // ---- targeting ----------------------------------------------------------------------------

    /**
     * A living, non-armor-stand entity other than the player; other players must not be spectating,
     * must be targetable and must be fightable under the PvP rules.
     */
    public boolean valid(Player p, Entity e) {
        if (!(e instanceof LivingEntity) || e.equals(p) || e instanceof ArmorStand || e.isDead()) return false;
        if (e instanceof Player pl && (pl.getGameMode() == GameMode.SPECTATOR
                || m.isUntargetable(pl) || !m.plugin().pvp().canFight(p, pl))) return false;
        return true;
    }

    /** Everything valid inside a forward cone; entities closer than 1.2 blocks always count. */
    public List<LivingEntity> cone(Player p, double range, double minDot) {
        Location eye = p.getEyeLocation();
        Vector dir = eye.getDirection();
        List<LivingEntity> out = new ArrayList<>();
        for (Entity e : p.getWorld().getNearbyEntities(eye, range, range, range)) {
            if (!valid(p, e)) continue;
            // Measured to the entity's mid-height. The range check is repeated because
            // getNearbyEntities searches a box, whose corners reach past the range.
            Vector to = e.getLocation().add(0, e.getHeight() / 2, 0).toVector().subtract(eye.toVector());
            if (to.length() > range) continue;
            // Very close entities skip the angle test. The direction to a hugging entity's middle
            // can point far off the look direction.
            if (to.length() < 1.2 || to.clone().normalize().dot(dir) >= minDot) out.add((LivingEntity) e);
        }
        return out;
    }

    /** The entity the player is looking at, within range. */
    public LivingEntity target(Player p, double range) {
        RayTraceResult r = p.getWorld().rayTrace(p.getEyeLocation(), p.getEyeLocation().getDirection(),
                range, FluidCollisionMode.NEVER, true, 0.7, e -> valid(p, e));
        return r != null && r.getHitEntity() instanceof LivingEntity le ? le : null;
    }

    /** Everything valid inside a radius around a point. */
    public List<LivingEntity> around(Player p, Location c, double r) {
        List<LivingEntity> out = new ArrayList<>();
        for (Entity e : c.getWorld().getNearbyEntities(c, r, r, r))
            if (valid(p, e) && e.getLocation().distance(c) <= r + 0.5) out.add((LivingEntity) e);
        return out;
    }

    /** Where the player is looking, stopped short by blocks. */
    public Location aim(Player p, double range) {
        RayTraceResult r = p.getWorld().rayTraceBlocks(p.getEyeLocation(), p.getEyeLocation().getDirection(),
                range, FluidCollisionMode.NEVER, true);
        // With no block hit, the point is taken at full range along the look direction.
        return r != null ? r.getHitPosition().toLocation(p.getWorld())
                : p.getEyeLocation().add(p.getEyeLocation().getDirection().multiply(range));
    }

    // ---- melee --------------------------------------------------------------------------------

    /**
     * A rush: a series of quick bursts, each hitting everything in a forward cone, with the last
     * blow knocking the targets back hard.
     */
    public void rush(Player p, ConfigurationSection cfg, String soundKey, String shout, String finisherShout) {
        int hits = cfg.getInt("hits", 8);
        // The total damage is split evenly. The defaults give 9.0 / 8 = 1.125 per blow. A hit
        // count of 0 schedules no blows.
        double per = cfg.getDouble("damage-total", 9.0) / hits;
        double range = cfg.getDouble("range", 4.0);
        double finisher = cfg.getDouble("finisher-knockback", 1.6);

        // The stand stays forward for every blow plus a 12 tick margin.
        m.standForward(p, hits * 3 + 12);
        m.animFor(p, "rush", hits * 3);
        m.sound(p.getLocation(), soundKey);
        p.sendActionBar(Component.text(shout, NamedTextColor.GOLD, TextDecoration.BOLD));

        for (int i = 0; i < hits; i++) {
            final boolean last = i == hits - 1;
            // Blows land at ticks 2, 5, 8 and on up to 2 + 3*(hits-1). With 8 hits the last lands
            // at tick 23, inside the hits*3+12 = 36 tick window given above.
            later(2 + i * 3L, () -> {
                // Each blow checks again when it runs. A skipped blow is not retried, so if the
                // last one is skipped there is no finisher knockback and no finisher shout.
                if (!p.isOnline() || p.isDead() || ts.isFrozen(p)) return;
                Location eye = p.getEyeLocation();
                Vector dir = eye.getDirection();
                Location fx = eye.clone().add(dir.clone().multiply(1.6));
                p.getWorld().spawnParticle(Particle.SWEEP_ATTACK, fx, 2, 0.4, 0.3, 0.4, 0);
                p.getWorld().spawnParticle(Particle.CRIT, fx, 10, 0.5, 0.4, 0.5, 0.2);
                p.getWorld().playSound(fx, Sound.ENTITY_PLAYER_ATTACK_STRONG, 0.5f, 1.3f);
                Vector push = dir.clone().setY(0);
                // Looking straight up or down leaves no horizontal part, and normalizing a zero
                // vector would give NaN. The push stays zero, so the finisher only lifts.
                if (push.lengthSquared() > 0) push.normalize();
                // 0.55 is the cosine of about 57 degrees, so blows reach targets up to that far
                // off the look direction.
                for (LivingEntity le : cone(p, range, 0.55)) {
                    m.hit(p, le, per);
                    if (ts.isFrozen(le)) continue; // the frozen keep their last velocity - never disturb it
                    if (last) {
                        le.setVelocity(push.clone().multiply(finisher).setY(0.55));
                        le.getWorld().spawnParticle(Particle.EXPLOSION, le.getLocation().add(0, 1, 0), 1);
                        le.getWorld().playSound(le.getLocation(), Sound.ENTITY_GENERIC_EXPLODE, 0.7f, 1.6f);
                    } else {
                        // a shallow juggle between blows
                        le.setVelocity(le.getVelocity().multiply(0.3).add(push.clone().multiply(0.12)));
                    }
                }
                if (last) {
                    m.anim(p, "punch");
                    if (finisherShout != null)
                        p.sendActionBar(Component.text(finisherShout, NamedTextColor.GOLD, TextDecoration.BOLD));
                }
            });
        }
    }

    /** One precise punch at the thing being looked at. */
    public LivingEntity strike(Player p, double range, double damage, double knockback) {
        m.standForward(p, 12);
        m.anim(p, "punch");
        LivingEntity t = target(p, range);
        Location fx = t != null
                ? t.getLocation().add(0, t.getHeight() / 2, 0)
                : p.getEyeLocation().add(p.getEyeLocation().getDirection().multiply(Math.min(range, 2.5)));
        p.getWorld().spawnParticle(Particle.SWEEP_ATTACK, fx, 1);
        p.getWorld().playSound(fx, Sound.ENTITY_PLAYER_ATTACK_KNOCKBACK, 1f, 0.9f);
        if (t == null) return null;
        m.hit(p, t, damage);
        p.getWorld().spawnParticle(Particle.CRIT, fx, 20, 0.3, 0.4, 0.3, 0.3);
        if (knockback > 0 && !ts.isFrozen(t)) {
            Vector push = p.getEyeLocation().getDirection().setY(0);
            // A straight up or down look gives no horizontal push, so no knockback is applied.
            if (push.lengthSquared() > 0) t.setVelocity(push.normalize().multiply(knockback).setY(0.35));
        }
        return t;
    }

    /** An explosion at a point: damages and knocks back everything valid within the radius. */
    public void blast(Player p, Location c, double radius, double damage, double knockback) {
        c.getWorld().spawnParticle(Particle.EXPLOSION, c, 3, radius / 3, 0.3, radius / 3, 0);
        c.getWorld().playSound(c, Sound.ENTITY_GENERIC_EXPLODE, 1.5f, 1f);
        for (LivingEntity le : around(p, c, radius)) {
            m.hit(p, le, damage);
            if (knockback > 0 && !ts.isFrozen(le)) {
                Vector v = le.getLocation().toVector().subtract(c.toVector()).setY(0);
                // An entity within 0.1 block of the centre horizontally has no direction to be
                // pushed in. It is left unmoved rather than normalizing a near-zero vector.
                if (v.lengthSquared() > 0.01) le.setVelocity(v.normalize().multiply(knockback).setY(0.4));
            }
        }
    }

    // ---- projectiles --------------------------------------------------------------------------

    /**
     * One shot: a snowball with the chosen item skin. On an entity hit it deals the given damage;
     * the optional callback gets the impact point and the entity hit (null for a block).
     */
    public Snowball shoot(Player p, Material item, Vector velocity, boolean gravity,
                          double damage, BiConsumer<Location, LivingEntity> onHit) {
        Snowball s = p.launchProjectile(Snowball.class, velocity);
        ItemStack skin = new ItemStack(item);
        String model = SKINS.get(item);
        if (model != null) skin.editMeta(meta -> meta.setItemModel(new NamespacedKey("jojo", model)));
        s.setItem(skin);
        s.setGravity(gravity);
        // Ids count up from 1 within this instance. The string is both the entity's tag and the
        // key in shots.
        String id = Integer.toString(++shotSeq);
        s.getPersistentDataContainer().set(kShot, PersistentDataType.STRING, id);
        shots.put(id, new Shot(damage, onHit));
        // a shot that finds nothing is dropped after five seconds; frozen ones are left in place
        later(100, () -> {
            // The remove(id) check makes this expiry do nothing once the shot has resolved. A
            // frozen shot stays in the world but is no longer tracked, so if it lands later it is
            // only removed, with no damage or callback.
            if (shots.remove(id) != null && s.isValid() && !ts.isFrozen(s)) s.remove();
        });
        return s;
    }

    /** A fan of shots across an arc in front of the player. */
    public void volley(Player p, Material item, int count, double spreadDeg, double speed,
                       boolean gravity, double damage, BiConsumer<Location, LivingEntity> onHit) {
        Location eye = p.getEyeLocation();
        for (int i = 0; i < count; i++) {
            Location l = eye.clone();
            // The yaw offsets spread evenly from -spread/2 to +spread/2. Example: count 5 with
            // spread 60 gives -30, -15, 0, 15, 30. With a count of 1 the shot goes straight and
            // the division by zero is avoided.
            l.setYaw(l.getYaw() + (float) (count == 1 ? 0 : -spreadDeg / 2 + spreadDeg * i / (count - 1)));
            shoot(p, item, l.getDirection().multiply(speed), gravity, damage, onHit);
        }
    }

    /**
     * Resolves tracked shots: entity hits are cancelled and handled here (invalid targets are passed
     * through), block hits spend the shot.
     */
    @EventHandler
    public void onShotHit(ProjectileHitEvent e) {
        String id = e.getEntity().getPersistentDataContainer().get(kShot, PersistentDataType.STRING);
        if (id == null) return;
        if (!(e.getEntity().getShooter() instanceof Player shooter)) return;
        Shot shot = shots.get(id);
        // A tagged snowball with no entry has outlived its tracking. The expiry dropped it, or it
        // comes from before this instance, whose map starts empty while the tag stays on the
        // entity. It is removed without effect.
        if (shot == null) {
            e.getEntity().remove();
            return;
        }
        if (e.getHitEntity() != null) {
            // Cancelling lets the snowball fly on through a target it may not hit, such as the
            // shooter, an armor stand or a spectator. The shot stays tracked and can still strike
            // something behind it.
            e.setCancelled(true); // keep it flying - the hit resolves below
            if (!valid(shooter, e.getHitEntity())) return;
            LivingEntity le = (LivingEntity) e.getHitEntity();
            shots.remove(id);
            e.getEntity().remove();
            if (shot.damage > 0) m.hit(shooter, le, shot.damage);
            le.getWorld().playSound(le.getLocation(), Sound.ENTITY_ARROW_HIT, 1, 1.4f);
            if (shot.onHit != null) shot.onHit.accept(le.getLocation().add(0, le.getHeight() / 2, 0), le);
        } else {
            // a block: the shot is spent and the callback gets the impact point
            shots.remove(id);
            if (shot.onHit != null) shot.onHit.accept(e.getEntity().getLocation(), null);
        }
    }

    /**
     * Steers a projectile toward the nearest valid target in range, for about six seconds.
     */
    public void home(Projectile s, Player p, double range, double speed) {
        int[] n = {0};
        Bukkit.getScheduler().runTaskTimer(m.plugin(), task -> {
            // This runs every 2 ticks, and the counter allows 61 steering passes before
            // cancelling. That is about 122 ticks, roughly six seconds. A one-element array holds
            // the count because the lambda cannot reassign a local.
            if (!s.isValid() || n[0]++ > 60) { task.cancel(); return; }
            if (ts.isFrozen(s)) return;
            LivingEntity best = null;
            double bd = range;
            for (Entity e : s.getNearbyEntities(range, range, range)) {
                if (!valid(p, e)) continue;
                double d = e.getLocation().distance(s.getLocation());
                // bd starts at range, so only targets truly nearer than range count, not the whole
                // search box.
                if (d < bd) { bd = d; best = (LivingEntity) e; }
            }
            if (best == null) return;
            Vector want = best.getLocation().add(0, best.getHeight() / 2, 0).toVector()
                    .subtract(s.getLocation().toVector()).normalize().multiply(speed);
            // Keeps 60% of the current velocity and adds 40% toward the target, so the shot turns
            // gradually. Its speed settles toward the given speed over several passes.
            s.setVelocity(s.getVelocity().multiply(0.6).add(want.multiply(0.4)));
        }, 2, 2);
    }

    // ---- beams --------------------------------------------------------------------------------

    /**
     * An instant beam: the damage lands at once on the target being looked at, and a particle
     * tracer is drawn up to the target or the aimed point.
     */
    public LivingEntity hitscan(Player p, double range, double damage, Particle tracer) {
        LivingEntity t = target(p, range);
        Location eye = p.getEyeLocation();
        // The tracer reaches the target's centre or the aimed point. Particles are placed every
        // 0.6 block, starting 1 block from the eye.
        double len = t != null ? eye.distance(t.getLocation().add(0, t.getHeight() / 2, 0)) : eye.distance(aim(p, range));
        Vector d = eye.getDirection();
        for (double x = 1; x <= len; x += 0.6)
            p.getWorld().spawnParticle(tracer, eye.clone().add(d.clone().multiply(x)), 1, 0, 0, 0, 0);
        if (t != null) m.hit(p, t, damage);
        return t;
    }

    /** Damage over time: a number of hits, one every period ticks, while the target stays valid. */
    public void dot(Player p, LivingEntity t, double damage, int times, int period, Particle particle) {
        for (int i = 1; i <= times; i++) {
            // Hits land at period, 2*period and so on up to times*period. Example: times 3 and
            // period 20 hit at ticks 20, 40 and 60, never at once.
            later((long) i * period, () -> {
                if (!p.isOnline() || !valid(p, t)) return;
                m.hit(p, t, damage);
                t.getWorld().spawnParticle(particle, t.getLocation().add(0, 1, 0), 8, 0.3, 0.4, 0.3, 0.02);
            });
        }
    }

    // ---- crowd control ------------------------------------------------------------------------

    /** Makes every valid entity around the player glow; returns how many were marked. */
    public int reveal(Player p, double radius, double seconds) {
        int n = 0;
        for (LivingEntity le : around(p, p.getLocation(), radius)) {
            buff(le, seconds, PotionEffectType.GLOWING, 0);
            n++;
        }
        return n;
    }

    /** Hard root: heavy slowness and a downward nudge. */
    public void root(LivingEntity e, double seconds) {
        buff(e, seconds, PotionEffectType.SLOWNESS, 9);
        if (!ts.isFrozen(e)) e.setVelocity(new Vector(0, -0.2, 0));
    }

    // ---- zones & traps ------------------------------------------------------------------------

    /** A lingering area, ticking for each valid entity inside it every period ticks. */
    public void zone(Player owner, Location c, double radius, int ticks, int period,
                     Particle particle, Consumer<LivingEntity> each) {
        // Pulses run at ticks 0, period, 2*period and so on, staying below ticks. Example: 100
        // ticks with period 20 gives 5 pulses, at 0 through 80.
        for (int t = 0; t < ticks; t += period) {
            later(t, () -> {
                c.getWorld().spawnParticle(particle, c.clone().add(0, 0.3, 0),
                        (int) (radius * 12), radius / 2, 0.3, radius / 2, 0.01);
                // Particles keep showing after the owner leaves; only the effect stops.
                if (!owner.isOnline()) return;
                for (LivingEntity le : around(owner, c, radius)) each.accept(le);
            });
        }
    }

    /** A trap that springs once on the first valid entity to come near. */
    public void trap(Player owner, Location c, double radius, int ticks, Particle particle,
                     Consumer<LivingEntity> onTrigger) {
        // One flag is shared by every scheduled check. The first check is at tick 10 and then
        // every 4 ticks, and only the first entity found springs the trap.
        final boolean[] done = {false};
        for (int t = 10; t < ticks; t += 4) {
            later(t, () -> {
                if (done[0] || !owner.isOnline()) return;
                c.getWorld().spawnParticle(particle, c.clone().add(0, 0.2, 0), 4, radius / 2, 0.05, radius / 2, 0);
                List<LivingEntity> in = around(owner, c, radius);
                if (in.isEmpty()) return;
                done[0] = true;
                onTrigger.accept(in.get(0));
            });
        }
    }

    // ---- movement -----------------------------------------------------------------------------

    /** A horizontal lunge in the look direction. */
    public void dash(Player p, double distance) {
        Vector v = p.getLocation().getDirection().setY(0);
        // With no horizontal look there is no lunge. The speed is distance * 0.26, so a distance
        // of 5 gives 1.3.
        if (v.lengthSquared() == 0) return;
        // the lunge replaces the player's velocity outright (horizontal plus a hop)
        p.setVelocity(v.normalize().multiply(distance * 0.26).setY(0.18));
        p.getWorld().spawnParticle(Particle.CLOUD, p.getLocation(), 12, 0.3, 0.1, 0.3, 0.05);
    }

    /**
     * Teleports the player ahead to the farthest free spot within the distance. Through walls the
     * path is kept level and blocked spots are skipped; otherwise the first blocked spot ends it.
     */
    public boolean blink(Player p, double distance, boolean throughWalls) {
        Location start = p.getLocation();
        // Through walls the path stays level. Spots are tested every 0.5 block, and a spot is free
        // only if both the feet and head blocks are passable.
        Vector dir = throughWalls ? start.getDirection().setY(0) : start.getDirection();
        if (dir.lengthSquared() == 0) return false;
        dir.normalize();
        Location best = null;
        for (double d = 0.5; d <= distance; d += 0.5) {
            Location l = start.clone().add(dir.clone().multiply(d));
            boolean free = l.getBlock().isPassable() && l.clone().add(0, 1, 0).getBlock().isPassable();
            if (free) best = l;
            else if (!throughWalls) break;
        }
        if (best == null) return false;
        p.getWorld().spawnParticle(Particle.PORTAL, start.clone().add(0, 1, 0), 30, 0.3, 0.6, 0.3, 0.2);
        // Fall distance is cleared before moving, so earlier falling is not carried to the new
        // spot.
        p.setFallDistance(0);
        p.teleport(best);
        p.getWorld().spawnParticle(Particle.PORTAL, best.clone().add(0, 1, 0), 30, 0.3, 0.6, 0.3, 0.2);
        return true;
    }

    /** Teleports the target to 1.5 blocks in front of the player, if that spot is passable. */
    public void pull(Player p, LivingEntity t) {
        if (ts.isFrozen(t)) return;
        Location dest = p.getLocation().add(p.getLocation().getDirection().setY(0).normalize().multiply(1.5));
        // The target keeps its own facing after the pull.
        dest.setYaw(t.getLocation().getYaw());
        dest.setPitch(t.getLocation().getPitch());
        if (dest.getBlock().isPassable()) t.teleport(dest);
    }

    // ---- status -------------------------------------------------------------------------------

    public void buff(LivingEntity e, double seconds, PotionEffectType type, int amplifier) {
        // Seconds become ticks at 20 per second, truncated, so 2.5 s gives 50 ticks. The effect
        // shows particles and an icon and is not ambient.
        e.addPotionEffect(new PotionEffect(type, (int) (seconds * 20), amplifier, false, true, true));
    }

    public void heal(LivingEntity e, double amount) {
        double max = e.getAttribute(Attribute.MAX_HEALTH).getValue();
        // Healing is capped at the entity's maximum health.
        e.setHealth(Math.min(max, e.getHealth() + amount));
        e.getWorld().spawnParticle(Particle.HEART, e.getLocation().add(0, 1.6, 0), 5, 0.4, 0.3, 0.4, 0);
    }

    /** Hides the player and their stand from everyone for a while and drops mob aggro on them. */
    public void ghost(Player p, int ticks, Runnable onEnd) {
        m.setUntargetable(p, ticks);
        m.hideStand(p, ticks);
        for (Player o : Bukkit.getOnlinePlayers()) if (!o.equals(p)) o.hidePlayer(m.plugin(), p);
        for (Entity e : p.getNearbyEntities(32, 32, 32))
            if (e instanceof Mob mob && p.equals(mob.getTarget())) mob.setTarget(null);
        p.getWorld().spawnParticle(Particle.LARGE_SMOKE, p.getLocation().add(0, 1, 0), 25, 0.3, 0.6, 0.3, 0.02);
        later(ticks, () -> {
            // Players are shown again even if this player went offline, so every viewer's hide is
            // undone.
            for (Player o : Bukkit.getOnlinePlayers()) if (!o.equals(p)) o.showPlayer(m.plugin(), p);
            if (!p.isOnline()) return;
            p.getWorld().spawnParticle(Particle.LARGE_SMOKE, p.getLocation().add(0, 1, 0), 25, 0.3, 0.6, 0.3, 0.02);
            if (onEnd != null) onEnd.run();
        });
    }

    // ---- reversible world edits ---------------------------------------------------------------

    /**
     * Set a block to a material and put the old block data back after a while. Bedrock and
     * containers are never touched, and the whole layer can be switched off with world-edits: off.
     */
    public boolean tempBlock(Block b, Material material, int ticks) {
        // The setting is read on every call, so a config change applies to later edits. It
        // defaults to temporary.
        if ("off".equalsIgnoreCase(m.plugin().getConfig().getString("world-edits", "temporary"))) return false;
        Location key = b.getLocation();
        // One edit per block location. A second edit is refused, so the stored data is always the
        // original block and never an earlier edit's material.
        if (tempBlocks.containsKey(key)) return false;                  // already an edit here
        // A refused block is not recorded, so nothing is restored there later.
        if (b.getType() == Material.BEDROCK || b.getState() instanceof Container) return false;
        tempBlocks.put(key, b.getBlockData());
        // Physics are off, so neighbouring blocks are not updated by the change.
        b.setType(material, false);
        later(ticks, () -> restore(key));
        return true;
    }

    private void restore(Location key) {
        BlockData old = tempBlocks.remove(key);
        if (old != null) key.getBlock().setBlockData(old, false);
    }

    /** Put every temporary edit back immediately. */
    public void restoreAll() {
        // The keys are copied first because restore removes entries from the map being walked.
        new ArrayList<>(tempBlocks.keySet()).forEach(this::restore);
    }

    private record Shot(double damage, BiConsumer<Location, LivingEntity> onHit) {}
}

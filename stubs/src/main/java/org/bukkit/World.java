// Stand-in for Paper's API: one flat world (solid below y 64), printing its effects.
package org.bukkit;

import java.util.*;
import java.util.function.*;

import org.bukkit.block.Block;
import org.bukkit.block.data.BlockData;
import org.bukkit.entity.*;
import org.bukkit.util.RayTraceResult;
import org.bukkit.util.Vector;
import standin.StandIn;

public class World {
    private final String name;
    private final Map<List<Integer>, BlockData> edits = new HashMap<>();
    private final List<Entity> entities = new ArrayList<>();
    private Particle lastParticle;
    private long lastParticleTick = -1;

    public World(String name) { this.name = name; }

    public String getName() { return name; }
    /**
     * Fixed at -64 here, while Paper reports each world's own minimum height.
     */
    public int getMinHeight() { return -64; }
    public Location getSpawnLocation() { return new Location(this, 0.5, 64, 0.5); }

    // ---- blocks

    public Block getBlockAt(int x, int y, int z) { return new Block(this, x, y, z); }
    public Block getBlockAt(Location l) { return getBlockAt(l.getBlockX(), l.getBlockY(), l.getBlockZ()); }

    public BlockData dataAt(int x, int y, int z) {
        BlockData d = edits.get(List.of(x, y, z));
        if (d != null) return d;
        return (y < -64 || y > 63 ? Material.AIR : y == -64 ? Material.BEDROCK
                : y == 63 ? Material.GRASS_BLOCK : Material.DIRT).createBlockData();
    }

    public void setDataAt(int x, int y, int z, BlockData d) { edits.put(List.of(x, y, z), d); }

    // ---- entities

    public List<Entity> getEntities() { return new ArrayList<>(entities); }

    public List<Player> getPlayers() {
        List<Player> out = new ArrayList<>();
        for (Entity e : entities) if (e instanceof Player p) out.add(p);
        return out;
    }

    public void addEntity(Entity e) { if (!entities.contains(e)) entities.add(e); }
    public void removeEntity(Entity e) { entities.remove(e); }

    /** entities (not dead) whose box meets the box around c. */
    public List<Entity> getNearbyEntities(Location c, double dx, double dy, double dz) {
        List<Entity> out = new ArrayList<>();
        for (Entity e : entities) {
            Location l = e.getLocation();
            double hw = e.getWidth() / 2;
            if (!e.isDead() && Math.abs(l.getX() - c.getX()) <= dx + hw && Math.abs(l.getZ() - c.getZ()) <= dz + hw
                    && l.getY() <= c.getY() + dy && l.getY() + e.getHeight() >= c.getY() - dy) out.add(e);
        }
        return out;
    }

    public <T extends Entity> T spawn(Location l, Class<T> cls, Consumer<? super T> init) {
        T e;
        try { e = cls.getDeclaredConstructor().newInstance(); }
        catch (ReflectiveOperationException x) { throw new IllegalArgumentException("can't spawn " + cls.getSimpleName(), x); }
        Location at = l.clone();
        at.setWorld(this);
        e.teleport(at);
        if (init != null) init.accept(e);
        addEntity(e);
        if (e instanceof Mob) print("spawn " + StandIn.label(e) + " at " + StandIn.fmt(at));
        return e;
    }

    // ---- rays, by stepping along them

    public RayTraceResult rayTrace(Location start, Vector dir, double max, FluidCollisionMode fluids,
                                   boolean ignorePassable, double raySize, Predicate<? super Entity> filter) {
        return trace(start, dir, max, ignorePassable, raySize, filter, true);
    }

    public RayTraceResult rayTraceBlocks(Location start, Vector dir, double max) {
        return rayTraceBlocks(start, dir, max, FluidCollisionMode.NEVER, false);
    }

    public RayTraceResult rayTraceBlocks(Location start, Vector dir, double max, FluidCollisionMode fluids, boolean ignorePassable) {
        return trace(start, dir, max, ignorePassable, 0, null, false);
    }

    private boolean stops(Vector p, boolean ignorePassable) {
        Material m = dataAt((int) Math.floor(p.getX()), (int) Math.floor(p.getY()), (int) Math.floor(p.getZ())).getMaterial();
        return ignorePassable ? m.isSolid() : !m.isAir();
    }

    private RayTraceResult trace(Location start, Vector dir, double max, boolean ignorePassable, double raySize,
                                 Predicate<? super Entity> filter, boolean withEntities) {
        // A zero direction is not rejected here, where Paper throws IllegalArgumentException when
        // the direction's length is zero.
        Vector s = start.toVector(), d = dir.clone().normalize();
        List<Entity> es = withEntities ? getEntities() : List.of();
        for (double t = 0; t <= max; t += 0.05) {
            Vector p = s.clone().add(d.clone().multiply(t));
            if (stops(p, ignorePassable)) {
                // narrow down to the face, and report the point just outside it
                double lo = Math.max(0, t - 0.05), hi = t;
                for (int i = 0; i < 12; i++) {
                    double mid = (lo + hi) / 2;
                    if (stops(s.clone().add(d.clone().multiply(mid)), ignorePassable)) hi = mid; else lo = mid;
                }
                return new RayTraceResult(s.clone().add(d.clone().multiply(lo)),
                        getBlockAt(s.clone().add(d.clone().multiply(hi)).toLocation(this)), null);
            }
            for (Entity e : es)
                if (!e.isDead() && e.contains(p, raySize) && (filter == null || filter.test(e))) return new RayTraceResult(p, null, e);
        }
        return null;
    }

    // ---- effects, printed

    public void playSound(Location l, Sound s, float volume, float pitch) { print("sound " + s + " at " + StandIn.fmt(l)); }
    public void playSound(Location l, Sound s, SoundCategory c, float volume, float pitch) { playSound(l, s, volume, pitch); }
    /**
     * Prints a line instead of playing the sound; the category, volume and pitch are ignored.
     */
    public void playSound(Location l, String s, SoundCategory c, float volume, float pitch) { print("sound " + s + " at " + StandIn.fmt(l)); }

    /**
     * Count, offsets and data are ignored, and data of the wrong type is not refused, where Paper
     * throws IllegalArgumentException for it.
     */
    public void spawnParticle(Particle p, Location l, int count) { particle(p, l); }
    public void spawnParticle(Particle p, Location l, int count, double dx, double dy, double dz, double extra) { particle(p, l); }
    public <T> void spawnParticle(Particle p, Location l, int count, double dx, double dy, double dz, T data) { particle(p, l); }
    public <T> void spawnParticle(Particle p, Location l, int count, double dx, double dy, double dz, double extra, T data) { particle(p, l); }

    /** one line per particle type per tick, so rings and lines don't flood the output. */
    private void particle(Particle p, Location l) {
        long now = StandIn.current().currentTick();
        if (p == lastParticle && now == lastParticleTick) return;
        lastParticle = p;
        lastParticleTick = now;
        print("particle " + p + " at " + StandIn.fmt(l));
    }

    /**
     * Returns nothing, where Paper returns the LightningStrike it creates.
     */
    public void strikeLightningEffect(Location l) { print("lightning at " + StandIn.fmt(l)); }

    private void print(String s) { StandIn.say("[" + name + "] " + s); }
}

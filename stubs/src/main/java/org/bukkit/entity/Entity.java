// Stand-in for Paper's API: an entity, moved each tick by its velocity.
package org.bukkit.entity;

import java.util.*;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;
import org.bukkit.*;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.util.Vector;

public class Entity {
    private static int nextId = 1;
    private final UUID uuid;
    private final int id = nextId++;
    private final PersistentDataContainer pdc = new PersistentDataContainer();
    protected World world;
    protected Location loc;
    protected Vector vel = new Vector();
    protected boolean gravity = true, removed, dead, persistent = true, invulnerable, silent, nameVisible;
    protected double height = 1.8, width = 0.6;
    protected int fireTicks;
    protected float fallDistance;
    private Component customName;

    public Entity() { this(UUID.randomUUID()); }
    protected Entity(UUID uuid) { this.uuid = uuid; }

    public UUID getUniqueId() { return uuid; }
    public int getEntityId() { return id; }
    public World getWorld() { return world; }
    public Location getLocation() { return loc.clone(); }

    public boolean teleport(Location l) {
        if (l.getWorld() != null) world = l.getWorld();
        loc = l.clone();
        loc.setWorld(world);
        return true;
    }

    public Vector getVelocity() { return vel.clone(); }
    public void setVelocity(Vector v) { vel = v.clone(); }
    public boolean hasGravity() { return gravity; }
    public void setGravity(boolean g) { gravity = g; }
    public void remove() { removed = true; if (world != null) world.removeEntity(this); }
    public boolean isValid() { return !removed && !dead; }
    public boolean isDead() { return removed || dead; }
    public PersistentDataContainer getPersistentDataContainer() { return pdc; }

    public String getName() {
        return customName != null ? PlainTextComponentSerializer.plainText().serialize(customName) : getClass().getSimpleName();
    }

    public Component name() { return Component.text(getName()); }
    public Component customName() { return customName; }
    public void customName(Component c) { customName = c; }
    public void setCustomNameVisible(boolean v) { nameVisible = v; }
    public double getHeight() { return height; }
    public double getWidth() { return width; }
    public int getFireTicks() { return fireTicks; }
    public void setFireTicks(int t) { fireTicks = t; }
    public void setFallDistance(float d) { fallDistance = d; }
    public void setPersistent(boolean p) { persistent = p; }
    public void setInvulnerable(boolean i) { invulnerable = i; }
    public void setSilent(boolean s) { silent = s; }
    /**
     * Looks only at the block under the centre of the feet, so an entity overhanging an edge
     * counts as airborne, unlike Paper's collision-based ground flag.
     */
    public boolean isOnGround() { return world.getBlockAt(loc.clone().add(0, -0.01, 0)).getType().isSolid(); }

    /**
     * Measures around the feet point only, while Paper grows this entity's own box by the three
     * distances, so tall or wide entities reach further there.
     */
    public List<Entity> getNearbyEntities(double dx, double dy, double dz) {
        List<Entity> out = world.getNearbyEntities(loc, dx, dy, dz);
        out.remove(this);
        return out;
    }

    // ---- stand-in: ticking and movement

    public boolean contains(Vector p, double g) {
        double hw = width / 2 + g;
        return Math.abs(p.getX() - loc.getX()) <= hw && Math.abs(p.getZ() - loc.getZ()) <= hw
                && p.getY() >= loc.getY() - g && p.getY() <= loc.getY() + height + g;
    }

    public void tick() {
        if (fireTicks > 0) fireTicks--;
        if (canMove()) physics();
    }

    protected boolean canMove() { return isValid(); }

    /** velocity move: gravity above ground, landing on the ground, drag and friction until it stops. */
    protected void physics() {
        boolean ground = isOnGround();
        if (gravity && !ground) vel.setY(vel.getY() - 0.08);
        if (vel.lengthSquared() < 1e-6) { vel = new Vector(); return; }
        Location to = loc.clone().add(vel);
        if (to.getBlock().getType().isSolid()) { to.setY(Math.floor(to.getY()) + 1); vel.setY(0); }
        if (!move(to)) { vel = new Vector(); return; }
        double f = isOnGround() ? 0.55 : 0.91;
        vel.setX(vel.getX() * f).setZ(vel.getZ() * f).setY(vel.getY() * 0.98);
    }

    /** stand-in: moves to a location; players fire PlayerMoveEvent first. False when the move was refused. */
    public boolean move(Location to) { loc = to.clone(); return true; }
}

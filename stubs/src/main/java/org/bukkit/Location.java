// Stand-in for Paper's API: yaw 0 faces +Z, yaw 90 faces -X, pitch 90 looks down.
package org.bukkit;

import java.util.Objects;

import org.bukkit.block.Block;
import org.bukkit.util.Vector;

public class Location implements Cloneable {
    private World world;
    private double x, y, z;
    private float yaw, pitch;

    public Location(World world, double x, double y, double z) { this(world, x, y, z, 0, 0); }

    public Location(World world, double x, double y, double z, float yaw, float pitch) {
        this.world = world; this.x = x; this.y = y; this.z = z; this.yaw = yaw; this.pitch = pitch;
    }

    public World getWorld() { return world; }
    public void setWorld(World w) { world = w; }
    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
    public void setX(double v) { x = v; }
    public void setY(double v) { y = v; }
    public void setZ(double v) { z = v; }
    public float getYaw() { return yaw; }
    public float getPitch() { return pitch; }
    public void setYaw(float v) { yaw = v; }
    public void setPitch(float v) { pitch = v; }
    public int getBlockX() { return (int) Math.floor(x); }
    public int getBlockY() { return (int) Math.floor(y); }
    public int getBlockZ() { return (int) Math.floor(z); }
    public Block getBlock() { return world.getBlockAt(this); }
    public Location add(double dx, double dy, double dz) { x += dx; y += dy; z += dz; return this; }
    public Location add(Vector v) { return add(v.getX(), v.getY(), v.getZ()); }
    /**
     * Ignores both worlds, where Paper throws IllegalArgumentException when either world is null
     * or they differ.
     */
    public double distance(Location o) { return Math.sqrt((x - o.x) * (x - o.x) + (y - o.y) * (y - o.y) + (z - o.z) * (z - o.z)); }
    public Vector toVector() { return new Vector(x, y, z); }

    public Vector getDirection() {
        double ry = Math.toRadians(yaw), rp = Math.toRadians(pitch);
        return new Vector(-Math.sin(ry) * Math.cos(rp), -Math.sin(rp), Math.cos(ry) * Math.cos(rp));
    }

    public Location setDirection(Vector v) {
        double h = Math.sqrt(v.getX() * v.getX() + v.getZ() * v.getZ());
        // Yaw comes out from -180 to 180 here, where Paper adds a full turn and gives 0 to 360.
        if (h > 0) yaw = (float) Math.toDegrees(Math.atan2(-v.getX(), v.getZ()));
        pitch = (float) Math.toDegrees(Math.atan2(-v.getY(), h));
        return this;
    }

    @Override public Location clone() { return new Location(world, x, y, z, yaw, pitch); }

    @Override public boolean equals(Object o) {
        return o instanceof Location l && l.world == world && l.x == x && l.y == y && l.z == z && l.yaw == yaw && l.pitch == pitch;
    }

    /**
     * Leaves the world out of the hash, which Paper includes.
     */
    @Override public int hashCode() { return Objects.hash(x, y, z, yaw, pitch); }
}

// Stand-in for Paper's API: a mutable vector.
package org.bukkit.util;

import org.bukkit.*;

/**
 * equals and hashCode aren't overridden, so two vectors with the same coordinates compare unequal;
 * Bukkit's compare coordinates within a small epsilon.
 */
public class Vector implements Cloneable {
    private double x, y, z;

    public Vector() {}
    public Vector(double x, double y, double z) { this.x = x; this.y = y; this.z = z; }

    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
    public Vector setX(double v) { x = v; return this; }
    public Vector setY(double v) { y = v; return this; }
    public Vector setZ(double v) { z = v; return this; }
    public Vector add(Vector o) { x += o.x; y += o.y; z += o.z; return this; }
    public Vector subtract(Vector o) { x -= o.x; y -= o.y; z -= o.z; return this; }
    public Vector multiply(double m) { x *= m; y *= m; z *= m; return this; }
    public double lengthSquared() { return x * x + y * y + z * z; }
    public double length() { return Math.sqrt(lengthSquared()); }
    public Vector normalize() { return multiply(1 / length()); }
    public double dot(Vector o) { return x * o.x + y * o.y + z * o.z; }
    public Location toLocation(World w) { return new Location(w, x, y, z); }
    public Location toLocation(World w, float yaw, float pitch) { return new Location(w, x, y, z, yaw, pitch); }
    @Override public Vector clone() { return new Vector(x, y, z); }
}

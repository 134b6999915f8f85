// Stand-in for Paper's API: attacks only a given target.
package org.bukkit.entity;

public class Wolf extends Mob {
    private boolean tamed;
    private Entity owner;

    public Wolf() { hostile = false; height = 0.85; }

    public boolean isTamed() { return tamed; }
    public void setTamed(boolean t) { tamed = t; }
    /**
     * An Entity here, where Paper's Tameable returns an AnimalTamer.
     */
    public Entity getOwner() { return owner; }
    public void setOwner(Entity o) { owner = o; }
}

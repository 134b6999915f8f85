// Stand-in for Paper's API: a passive mob.
package org.bukkit.entity;

public class Pig extends Mob {
    public Pig() { hostile = false; height = 0.9; width = 0.9; }
}

// Stand-in for Paper's API: a hostile mob.
package org.bukkit.entity;

public class Zombie extends Mob {
    public Zombie() { height = 1.95; }
}

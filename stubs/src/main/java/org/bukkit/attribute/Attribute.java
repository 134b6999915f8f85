// Stand-in for Paper's API: attributes, with their default base values.
package org.bukkit.attribute;

public enum Attribute {
    MAX_HEALTH(20), MOVEMENT_SPEED(0.1), JUMP_STRENGTH(0.42), GRAVITY(0.08);

    private final double def;

    Attribute(double def) { this.def = def; }

    public double getDefaultValue() { return def; }
}

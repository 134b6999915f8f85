// Stand-in for Paper's API: stored value types.
package org.bukkit.persistence;

/**
 * Holds only the complex type; Bukkit's also converts to a primitive type.
 */
public final class PersistentDataType<P, C> {
    public static final PersistentDataType<String, String> STRING = new PersistentDataType<>(String.class);
    public static final PersistentDataType<Integer, Integer> INTEGER = new PersistentDataType<>(Integer.class);
    public static final PersistentDataType<Double, Double> DOUBLE = new PersistentDataType<>(Double.class);
    public static final PersistentDataType<Byte, Boolean> BOOLEAN = new PersistentDataType<>(Boolean.class);

    private final Class<C> complex;

    private PersistentDataType(Class<C> complex) { this.complex = complex; }

    public Class<C> getComplexType() { return complex; }
}

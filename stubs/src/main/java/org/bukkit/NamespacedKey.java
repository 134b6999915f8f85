// Stand-in for Paper's API: a plug-in's namespace is its lower-case name.
package org.bukkit;

import java.util.Locale;

import org.bukkit.plugin.Plugin;

public final class NamespacedKey {
    private final String namespace, key;

    /**
     * Takes any strings, where Paper checks both parts for allowed characters and throws
     * IllegalArgumentException on others.
     */
    public NamespacedKey(String namespace, String key) { this.namespace = namespace; this.key = key; }
    public NamespacedKey(Plugin plugin, String key) { this(plugin.getName().toLowerCase(Locale.ROOT), key); }

    public String getNamespace() { return namespace; }
    public String getKey() { return key; }
    @Override public boolean equals(Object o) { return o instanceof NamespacedKey k && k.namespace.equals(namespace) && k.key.equals(key); }
    @Override public int hashCode() { return toString().hashCode(); }
    @Override public String toString() { return namespace + ":" + key; }
}

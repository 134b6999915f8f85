// Stand-in for Paper's API: typed values by key.
package org.bukkit.persistence;

import java.util.*;

import org.bukkit.NamespacedKey;

public class PersistentDataContainer {
    private final Map<NamespacedKey, Object> values = new LinkedHashMap<>();

    public <P, C> C get(NamespacedKey key, PersistentDataType<P, C> type) {
        Object v = values.get(key);
        return v == null ? null : type.getComplexType().cast(v);
    }

    public <P, C> C getOrDefault(NamespacedKey key, PersistentDataType<P, C> type, C def) {
        C v = get(key, type);
        return v != null ? v : def;
    }

    /**
     * Stores the value as given, with no type or null check; Bukkit rejects a null value.
     */
    public <P, C> void set(NamespacedKey key, PersistentDataType<P, C> type, C value) { values.put(key, value); }
    public boolean has(NamespacedKey key) { return values.containsKey(key); }
    public void remove(NamespacedKey key) { values.remove(key); }

    public PersistentDataContainer copy() {
        PersistentDataContainer c = new PersistentDataContainer();
        c.values.putAll(values);
        return c;
    }
}

// Stand-in for Paper's API: configuration by dotted paths.
package org.bukkit.configuration;

import java.util.*;

public class ConfigurationSection {
    protected final Map<String, Object> map = new LinkedHashMap<>();

    public static ConfigurationSection of(Map<?, ?> m) {
        ConfigurationSection c = new MemoryConfiguration();
        m.forEach((k, v) -> c.map.put(String.valueOf(k), v instanceof Map<?, ?> sub ? of(sub) : v));
        return c;
    }

    public Object get(String path) {
        int i = path.indexOf('.');
        if (i < 0) return map.get(path);
        return map.get(path.substring(0, i)) instanceof ConfigurationSection c ? c.get(path.substring(i + 1)) : null;
    }

    public void set(String path, Object value) {
        int i = path.indexOf('.');
        if (i >= 0) {
            String head = path.substring(0, i);
            if (!(map.get(head) instanceof ConfigurationSection)) map.put(head, new MemoryConfiguration());
            ((ConfigurationSection) map.get(head)).set(path.substring(i + 1), value);
        } else if (value == null) map.remove(path);
        else map.put(path, value instanceof Map<?, ?> m ? of(m) : value);
    }

    public boolean contains(String path) { return get(path) != null; }
    public ConfigurationSection getConfigurationSection(String path) { return get(path) instanceof ConfigurationSection c ? c : null; }
    /**
     * Ignores deep and gives only this section's own keys, where Paper with true also lists every
     * nested path.
     */
    public Set<String> getKeys(boolean deep) { return new LinkedHashSet<>(map.keySet()); }
    public String getString(String path) { return getString(path, null); }
    public String getString(String path, String def) { Object v = get(path); return v != null && !(v instanceof ConfigurationSection) ? v.toString() : def; }
    public int getInt(String path) { return getInt(path, 0); }
    public int getInt(String path, int def) { return get(path) instanceof Number n ? n.intValue() : def; }
    public double getDouble(String path) { return getDouble(path, 0); }
    public double getDouble(String path, double def) { return get(path) instanceof Number n ? n.doubleValue() : def; }
    public boolean getBoolean(String path) { return getBoolean(path, false); }
    public boolean getBoolean(String path, boolean def) { return get(path) instanceof Boolean b ? b : def; }

    public List<String> getStringList(String path) {
        List<String> out = new ArrayList<>();
        if (get(path) instanceof List<?> l) for (Object o : l) if (o != null) out.add(o.toString());
        return out;
    }

    public Map<String, Object> toMap() {
        Map<String, Object> out = new LinkedHashMap<>();
        map.forEach((k, v) -> out.put(k, v instanceof ConfigurationSection c ? c.toMap() : v));
        return out;
    }
}

// Stand-in for Paper's API: a YAML configuration file (SnakeYAML).
package org.bukkit.configuration.file;

import java.io.*;
import java.nio.file.Files;
import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;
import org.yaml.snakeyaml.*;

public class YamlConfiguration extends FileConfiguration {
    public static YamlConfiguration loadConfiguration(File f) {
        YamlConfiguration c = new YamlConfiguration();
        try {
            // A root that is not a map gives an empty configuration silently; Bukkit logs it as
            // invalid.
            if (f.exists() && new Yaml().load(Files.readString(f.toPath())) instanceof Map<?, ?> m)
                m.forEach((k, v) -> c.map.put(String.valueOf(k), v instanceof Map<?, ?> sub ? ConfigurationSection.of(sub) : v));
        } catch (IOException | RuntimeException e) { System.err.println("can't load " + f + ": " + e); }
        return c;
    }

    @Override public void save(File f) throws IOException {
        DumperOptions o = new DumperOptions();
        o.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        f.getParentFile().mkdirs();
        Files.writeString(f.toPath(), new Yaml(o).dump(toMap()));
    }
}

// Stand-in for Paper's API: a plug-in main class, set up from its plugin.yml.
package org.bukkit.plugin.java;

import java.io.*;
import java.nio.file.Files;
import java.util.*;
import java.util.jar.JarFile;
import java.util.logging.*;

import org.bukkit.command.*;
import org.bukkit.configuration.file.*;
import org.bukkit.plugin.Plugin;
import standin.StandIn;

public abstract class JavaPlugin implements Plugin, CommandExecutor, TabCompleter {
    /** stand-in: {server, jar file, plugin.yml map}, set by the server just before it creates the main class. */
    public static Object[] loading;

    private final StandIn server;
    private final File jar, dataFolder;
    private final String name;
    private final Logger logger = Logger.getAnonymousLogger();
    private final Map<String, PluginCommand> commands = new LinkedHashMap<>();
    private FileConfiguration config;
    private boolean enabled;

    protected JavaPlugin() {
        server = (StandIn) loading[0];
        jar = (File) loading[1];
        Map<?, ?> yml = (Map<?, ?>) loading[2];
        name = String.valueOf(yml.get("name"));
        dataFolder = new File(server.getWorldContainer(), "plugins/" + name);
        logger.setUseParentHandlers(false);
        logger.addHandler(new Handler() {
            @Override public void publish(LogRecord r) {
                StandIn.say("[" + name + "] " + (r.getLevel() == Level.INFO ? "" : r.getLevel() + ": ") + r.getMessage());
            }
            @Override public void flush() {}
            @Override public void close() {}
        });
        if (yml.get("commands") instanceof Map<?, ?> cmds) cmds.forEach((k, v) -> {
            Object usage = v instanceof Map<?, ?> m ? m.get("usage") : null;
            commands.put(String.valueOf(k), new PluginCommand(String.valueOf(k), this, usage == null ? null : usage.toString()));
        });
    }

    public void onLoad() {}
    public void onEnable() {}
    public void onDisable() {}
    @Override public boolean onCommand(CommandSender sender, Command command, String label, String[] args) { return false; }
    @Override public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) { return null; }

    @Override public String getName() { return name; }
    @Override public StandIn getServer() { return server; }
    @Override public File getDataFolder() { return dataFolder; }
    @Override public Logger getLogger() { return logger; }
    @Override public boolean isEnabled() { return enabled; }
    public void setEnabled(boolean e) { enabled = e; }
    /**
     * Exact plugin.yml name only; Bukkit's lowercases it and also tries "plugin:name".
     */
    public PluginCommand getCommand(String name) { return commands.get(name); }
    public Collection<PluginCommand> commands() { return commands.values(); }
    @Override public FileConfiguration getConfig() { if (config == null) reloadConfig(); return config; }
    /**
     * Reads only the data folder's file; Bukkit also sets the jar's config.yml as defaults, which
     * this skips.
     */
    public void reloadConfig() { config = YamlConfiguration.loadConfiguration(new File(dataFolder, "config.yml")); }

    /** copies the jar's config.yml into the data folder unless it is there already. */
    public void saveDefaultConfig() {
        File f = new File(dataFolder, "config.yml");
        if (f.exists()) return;
        try (JarFile jf = new JarFile(jar)) {
            var e = jf.getJarEntry("config.yml");
            // A jar without config.yml is passed over quietly; Bukkit throws
            // IllegalArgumentException here.
            if (e == null) return;
            dataFolder.mkdirs();
            Files.copy(jf.getInputStream(e), f.toPath());
        } catch (IOException e) { logger.severe("Could not save config.yml: " + e); }
    }
}

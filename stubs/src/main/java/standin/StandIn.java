// Stand-in server: world, players, plug-ins, scheduler, transcript; tick() moves it on.
package standin;

import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.jar.JarFile;
import java.util.logging.*;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;
import org.bukkit.*;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.*;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scoreboard.Scoreboard;
import org.yaml.snakeyaml.Yaml;

/**
 * Keeps a test server's whole state in memory (one world, players stored by lower-case name even
 * while offline, loaded plug-ins, recipes, a scoreboard and a transcript of every printed line)
 * and registers itself with Bukkit when built. loadPlugin reads plugin.yml, builds the main class
 * in its own class loader and runs onLoad, then onEnable. tick advances the scheduler first, then
 * every entity. stop disables the plug-ins newest first, and only once.
 */
public class StandIn {
    private static final PrintStream OUT = new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8);

    private final File root;
    private final World world = new World("world");
    /** everyone who ever joined, by lower-case name; they keep their state while offline. */
    private final Map<String, Player> players = new LinkedHashMap<>();
    private final PluginManager pluginManager = new PluginManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final Map<NamespacedKey, ShapedRecipe> recipes = new LinkedHashMap<>();
    private final Scoreboard scoreboard = new Scoreboard();
    private final Map<String, String> permissionDefaults = new HashMap<>();
    private final List<JavaPlugin> plugins = new ArrayList<>();
    private final List<String> log = new ArrayList<>();
    private final Logger logger = Logger.getAnonymousLogger();
    private boolean quiet, stopped;
    private long ticks;

    /** a new server in the given root folder; it replaces the previous one in Bukkit. */
    public StandIn(File root) {
        this.root = root.getAbsoluteFile();
        logger.setUseParentHandlers(false);
        logger.addHandler(new Handler() {
            @Override public void publish(LogRecord r) { print("[server] " + r.getMessage()); }
            @Override public void flush() {}
            @Override public void close() {}
        });
        Bukkit.setServer(this);
    }

    public static StandIn current() { return Bukkit.getServer(); }

    // ---- the transcript

    public synchronized void print(String line) {
        log.add(line);
        if (!quiet) OUT.println(line);
    }

    public static void say(String line) { current().print(line); }

    /** prints a plug-in failure; the stack trace goes to stderr. */
    public static void error(String where, Throwable t) {
        say("[server] error in " + where + ": " + t);
        t.printStackTrace();
    }

    public List<String> log() { return log; }
    /** quiet: lines go to the transcript only, not to stdout. */
    public void setQuiet(boolean q) { quiet = q; }

    public static String plain(Component c) { return c == null ? "" : PlainTextComponentSerializer.plainText().serialize(c); }

    public static String fmt(double d) {
        String s = String.format(Locale.ROOT, "%.1f", d);
        s = s.endsWith(".0") ? s.substring(0, s.length() - 2) : s;
        return s.equals("-0") ? "0" : s;
    }

    public static String fmt(Location l) { return fmt(l.getX()) + "," + fmt(l.getY()) + "," + fmt(l.getZ()); }

    /** players by name, other entities as Type#id. */
    public static String label(Entity e) { return e instanceof Player p ? p.getName() : e.getName() + "#" + e.getEntityId(); }

    // ---- state

    public World world() { return world; }
    public Scoreboard scoreboard() { return scoreboard; }
    public long currentTick() { return ticks; }
    public File getWorldContainer() { return root; }
    public PluginManager getPluginManager() { return pluginManager; }
    public BukkitScheduler getScheduler() { return scheduler; }
    public Logger getLogger() { return logger; }
    /** the default of a permission declared in a loaded plugin.yml, or null. */
    public String permissionDefault(String perm) { return permissionDefaults.get(perm); }

    public Player player(String name, boolean create) {
        String k = name.toLowerCase(Locale.ROOT);
        return create ? players.computeIfAbsent(k, n -> new Player(name)) : players.get(k);
    }

    public Collection<Player> getOnlinePlayers() { return players.values().stream().filter(Player::isOnline).toList(); }
    public Player getPlayer(UUID id) { return getOnlinePlayers().stream().filter(p -> p.getUniqueId().equals(id)).findFirst().orElse(null); }

    public Player getPlayerExact(String name) {
        Player p = player(name, false);
        return p != null && p.isOnline() ? p : null;
    }

    /**
     * A name with no exact online match gives the first online player whose name starts with it,
     * in the order players were first created. Bukkit's own server instead picks, among such
     * prefix matches, the name closest in length.
     */
    public Player getPlayer(String name) {
        Player p = getPlayerExact(name);
        return p != null ? p : getOnlinePlayers().stream()
                .filter(o -> o.getName().toLowerCase(Locale.ROOT).startsWith(name.toLowerCase(Locale.ROOT))).findFirst().orElse(null);
    }

    public Entity getEntity(UUID id) { return world.getEntities().stream().filter(e -> e.getUniqueId().equals(id)).findFirst().orElse(null); }
    public boolean addRecipe(ShapedRecipe r) { return recipes.putIfAbsent(r.getKey(), r) == null; }
    public ShapedRecipe getRecipe(NamespacedKey key) { return recipes.get(key); }
    public Collection<ShapedRecipe> recipes() { return recipes.values(); }

    public PluginCommand command(String label) {
        for (JavaPlugin p : plugins) for (PluginCommand c : p.commands())
            if (p.isEnabled() && c.getName().equalsIgnoreCase(label)) return c;
        return null;
    }

    /** one tick: due tasks first, then every entity (movement, projectiles, mob AI, effects). */
    public void tick() {
        ticks++;
        scheduler.tick();
        for (Entity e : world.getEntities()) e.tick();
    }

    // ---- plug-ins

    /** reads plugin.yml from the jar, creates the main class through its own class loader, then onLoad and onEnable. */
    public JavaPlugin loadPlugin(File jar) throws Exception {
        Map<?, ?> yml;
        try (JarFile jf = new JarFile(jar)) { yml = new Yaml().load(jf.getInputStream(jf.getJarEntry("plugin.yml"))); }
        URLClassLoader cl = new URLClassLoader(new URL[]{jar.toURI().toURL()}, getClass().getClassLoader());
        JavaPlugin.loading = new Object[]{this, jar.getAbsoluteFile(), yml};
        JavaPlugin p = (JavaPlugin) cl.loadClass(String.valueOf(yml.get("main"))).getDeclaredConstructor().newInstance();
        JavaPlugin.loading = null;
        if (yml.get("permissions") instanceof Map<?, ?> perms) perms.forEach((k, v) -> permissionDefaults.put(String.valueOf(k),
                v instanceof Map<?, ?> d && d.get("default") != null ? String.valueOf(d.get("default")).toLowerCase(Locale.ROOT) : "op"));
        plugins.add(p);
        print("[server] loading " + p.getName() + " " + yml.get("version"));
        p.onLoad();
        p.setEnabled(true);
        try { p.onEnable(); } catch (Throwable t) { error(p.getName() + ".onEnable", t); p.setEnabled(false); }
        return p;
    }

    /** disables the plug-ins (onDisable), last loaded first. */
    public void stop() {
        if (stopped) return;
        stopped = true;
        for (int i = plugins.size() - 1; i >= 0; i--) {
            JavaPlugin p = plugins.get(i);
            if (!p.isEnabled()) continue;
            try { p.onDisable(); } catch (Throwable t) { error(p.getName() + ".onDisable", t); }
            p.setEnabled(false);
            scheduler.cancelTasks(p);
        }
        print("[server] stopped");
    }
}

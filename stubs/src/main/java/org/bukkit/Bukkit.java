// Stand-in for Paper's API: static access to the current stand-in server.
package org.bukkit;

import java.util.*;
import java.util.logging.Logger;

import net.kyori.adventure.text.Component;
import org.bukkit.entity.*;
import org.bukkit.inventory.*;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;
import standin.StandIn;

public final class Bukkit {
    private static StandIn server;

    private Bukkit() {}

    /**
     * Silently replaces; Bukkit throws once a server is set.
     */
    public static void setServer(StandIn s) { server = s; }
    public static StandIn getServer() { return server; }
    public static PluginManager getPluginManager() { return server.getPluginManager(); }
    public static BukkitScheduler getScheduler() { return server.getScheduler(); }
    public static Collection<Player> getOnlinePlayers() { return server.getOnlinePlayers(); }
    public static Player getPlayer(UUID id) { return server.getPlayer(id); }
    public static Player getPlayer(String name) { return server.getPlayer(name); }
    public static Player getPlayerExact(String name) { return server.getPlayerExact(name); }
    public static Entity getEntity(UUID id) { return server.getEntity(id); }
    /**
     * Any size works here; Bukkit requires a multiple of 9.
     */
    public static Inventory createInventory(InventoryHolder h, int size, Component title) { return new Inventory(h, size, title); }
    public static boolean addRecipe(ShapedRecipe r) { return server.addRecipe(r); }
    public static ShapedRecipe getRecipe(NamespacedKey key) { return server.getRecipe(key); }
    public static List<World> getWorlds() { return List.of(server.world()); }
    public static Logger getLogger() { return server.getLogger(); }
}

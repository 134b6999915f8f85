// Stand-in server: what a person does, for the console and the tests.
package standin;

import java.util.*;

import net.kyori.adventure.text.Component;
import org.bukkit.*;
import org.bukkit.command.PluginCommand;
import org.bukkit.damage.*;
import org.bukkit.entity.*;
import org.bukkit.event.Event;
import org.bukkit.event.block.Action;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.*;
import org.bukkit.inventory.*;
import org.bukkit.scoreboard.Team;

public class Actions {
    public static final String HELP = "lines: join|quit|op NAME, NAME /command..., NAME rclick|sneak|unsneak|drop|swap|respawn,"
            + " NAME tab /command..., NAME hold SLOT, NAME look YAW PITCH, NAME tp X Y Z, NAME attack NAME|ID, NAME click SLOT [shift], NAME craft KEY,"
            + " NAME xp LEVELS, spawn ZOMBIE|PIG|WOLF X Y Z, team TEAM NAME..., tick N, wait SECONDS, status NAME|ID, stop";

    private final StandIn server;

    public Actions(StandIn server) { this.server = server; }

    public StandIn server() { return server; }

    public Player player(String name) {
        Player p = server.player(name, false);
        if (p == null) throw new IllegalArgumentException("no player " + name);
        return p;
    }

    /** a player by name, or an entity by its id ("12" or "#12"). */
    public Entity entity(String nameOrId) {
        Player p = server.player(nameOrId, false);
        if (p != null) return p;
        for (Entity e : server.world().getEntities()) if (nameOrId.replace("#", "").equals("" + e.getEntityId())) return e;
        throw new IllegalArgumentException("no entity " + nameOrId);
    }

    private static void call(Event e) { Bukkit.getPluginManager().callEvent(e); }

    /** the first join puts the player at the world spawn (yaw 0, 20 health); a rejoin keeps their state. */
    public Player join(String name) {
        boolean first = server.player(name, false) == null;
        Player p = server.player(name, true);
        if (p.isOnline()) return p;
        if (first) p.teleport(server.world().getSpawnLocation());
        p.setOnline(true);
        server.world().addEntity(p);
        server.print("[server] " + name + " joined");
        call(new PlayerJoinEvent(p));
        return p;
    }

    public void quit(String name) {
        Player p = player(name);
        if (!p.isOnline()) return;
        call(new PlayerQuitEvent(p));
        p.closeInventory();
        p.setOnline(false);
        server.world().removeEntity(p);
        server.print("[server] " + name + " left");
    }

    public void op(String name) { player(name).setOp(true); server.print("[server] " + name + " is now an operator"); }

    /** runs "/label args..." as the player; an unknown command is told to them. */
    public void command(String name, String line) {
        String[] w = line.trim().replaceFirst("^/", "").split("\\s+");
        PluginCommand c = server.command(w[0]);
        if (c == null) player(name).sendMessage(Component.text("Unknown command: /" + w[0]));
        else try { c.execute(player(name), w[0], Arrays.copyOfRange(w, 1, w.length)); } catch (RuntimeException e) { StandIn.error("/" + w[0], e); }
    }

    /** the completions for a partly typed line ("/stand se"). */
    public List<String> tab(String name, String line) {
        String[] w = line.replaceFirst("^/", "").split(" ", -1);
        PluginCommand c = server.command(w[0]);
        return c == null ? List.of() : c.tabComplete(player(name), w[0], Arrays.copyOfRange(w, 1, w.length));
    }

    public void rclick(String name) {
        // Only the event fires, always as RIGHT_CLICK_AIR with the main hand; the item's own use
        // never follows.
        Player p = player(name);
        call(new PlayerInteractEvent(p, Action.RIGHT_CLICK_AIR, p.getInventory().getItem(p.getInventory().getHeldItemSlot()), EquipmentSlot.HAND));
    }

    public void sneak(String name) { player(name).setSneaking(true); }
    public void unsneak(String name) { player(name).setSneaking(false); }
    public void hold(String name, int slot) { player(name).getInventory().setHeldItemSlot(slot); }

    /** Q: the held stack is dropped unless PlayerDropItemEvent is cancelled. */
    public void drop(String name) {
        Player p = player(name);
        PlayerInventory inv = p.getInventory();
        ItemStack held = inv.getItem(inv.getHeldItemSlot());
        if (held == null) return;
        // The dropped item appears at the eye location with no throw velocity, unlike a Paper
        // drop.
        Item drop = new Item();
        drop.setItemStack(held.clone());
        drop.teleport(p.getEyeLocation());
        PlayerDropItemEvent ev = new PlayerDropItemEvent(p, drop);
        call(ev);
        if (ev.isCancelled()) return;
        inv.setItem(inv.getHeldItemSlot(), null);
        server.world().addEntity(drop);
        server.print("[world] " + name + " dropped " + held.describe());
    }

    /** F: main hand and off hand (slot 40) swap unless PlayerSwapHandItemsEvent is cancelled. */
    public void swap(String name) {
        PlayerInventory inv = player(name).getInventory();
        PlayerSwapHandItemsEvent ev = new PlayerSwapHandItemsEvent(player(name), inv.getItem(40), inv.getItem(inv.getHeldItemSlot()));
        call(ev);
        if (ev.isCancelled()) return;
        inv.setItem(inv.getHeldItemSlot(), ev.getMainHandItem());
        inv.setItem(40, ev.getOffHandItem());
    }

    /** a click on a slot of the open inventory (the player's own when none is open). */
    public void click(String name, int slot, boolean shift) {
        // Only the event fires; nothing moves between slots afterwards, even when it isn't
        // cancelled, unlike Paper.
        Inventory top = player(name).getOpenInventory().getTopInventory();
        call(new InventoryClickEvent(top, top, slot, shift, player(name)));
    }

    public void look(String name, float yaw, float pitch) {
        Location to = player(name).getLocation();
        to.setYaw(yaw);
        to.setPitch(pitch);
        player(name).move(to);
    }

    public void tp(String name, double x, double y, double z) {
        Location l = player(name).getLocation();
        player(name).move(new Location(l.getWorld(), x, y, z, l.getYaw(), l.getPitch()));
    }

    /** a melee hit of 1 damage, the player being the causing and direct entity. */
    public void attack(String name, String target) { attack(player(name), entity(target)); }

    public void attack(Player p, Entity target) {
        // Always 1 damage, whatever the held item, where Paper's melee damage depends on the
        // weapon, its attributes and the attack cooldown.
        if (target instanceof LivingEntity le)
            le.damage(1, DamageSource.builder(DamageType.PLAYER_ATTACK).withCausingEntity(p).withDirectEntity(p).build());
    }

    /** back with full health at the respawn location, after PlayerRespawnEvent. */
    public void respawn(String name) {
        Player p = player(name);
        PlayerRespawnEvent ev = new PlayerRespawnEvent(p, p.getRespawnLocation() != null ? p.getRespawnLocation() : server.world().getSpawnLocation());
        p.revive(ev.getRespawnLocation());
        call(ev);
        p.teleport(ev.getRespawnLocation());
        server.print("[server] " + name + " respawned");
    }

    /** gives a recipe's result ("stands:stand_arrow", or "stand_arrow"). */
    public void craft(String name, String key) {
        // Gives the result with no ingredients taken and no PrepareItemCraftEvent or
        // CraftItemEvent, unlike crafting on Paper.
        ShapedRecipe r = server.recipes().stream().filter(k -> k.getKey().toString().equals(key) || k.getKey().getKey().equals(key))
                .findFirst().orElseThrow(() -> new IllegalArgumentException("no recipe " + key));
        player(name).getInventory().addItem(r.getResult());
        server.print("[server] " + name + " crafted " + r.getResult().describe());
    }

    public void xp(String name, int levels) { player(name).setLevel(levels); }

    /** puts the players on a team of the main scoreboard. */
    public void team(String team, String... names) {
        Team t = server.scoreboard().getTeam(team);
        if (t == null) t = server.scoreboard().registerNewTeam(team);
        for (String n : names) t.addEntry(player(n).getName());
    }

    public Entity spawn(String type, double x, double y, double z) {
        Class<? extends Mob> cls = switch (type.toUpperCase(Locale.ROOT)) {
            case "ZOMBIE" -> Zombie.class;
            case "PIG" -> Pig.class;
            case "WOLF" -> Wolf.class;
            default -> throw new IllegalArgumentException("can't spawn " + type);
        };
        return server.world().spawn(new Location(server.world(), x, y, z), cls, null);
    }

    public void tick(int n) { for (int i = 0; i < n; i++) server.tick(); }

    /** 20 ticks a second, each taking about 50 ms of real time (the plug-in reads the wall clock). */
    public void waitSeconds(double s) {
        long start = System.currentTimeMillis();
        for (int i = 1; i <= Math.round(s * 20); i++) {
            server.tick();
            long sleep = start + i * 50L - System.currentTimeMillis();
            if (sleep > 0) try { Thread.sleep(sleep); } catch (InterruptedException e) { return; }
        }
    }

    public void status(String nameOrId) {
        Entity e = entity(nameOrId);
        Location l = e.getLocation();
        String s = "[status] " + StandIn.label(e);
        if (e instanceof LivingEntity le) s += ": health " + StandIn.fmt(le.getHealth()) + (le.isDead() ? " (dead)" : "")
                + ", effects " + le.getActivePotionEffects() + (le.getFireTicks() > 0 ? ", burning " + le.getFireTicks() + "t" : "");
        s += ", at " + StandIn.fmt(l) + " yaw " + StandIn.fmt(l.getYaw()) + " pitch " + StandIn.fmt(l.getPitch())
                + ", velocity " + StandIn.fmt(e.getVelocity().toLocation(null));
        if (e instanceof Player p) s += (p.isOnline() ? "" : ", offline") + (p.isOp() ? ", op" : "") + ", level " + p.getLevel();
        server.print(s);
    }

    public void stop() { server.stop(); }

    /** runs one console line; false when it isn't understood. */
    public boolean run(String line) {
        String[] w = line.trim().split("\\s+");
        String n = w[0];
        switch (n) {
            case "join" -> join(w[1]);
            case "quit" -> quit(w[1]);
            case "op" -> op(w[1]);
            case "spawn" -> spawn(w[1], d(w[2]), d(w[3]), d(w[4]));
            case "team" -> team(w[1], Arrays.copyOfRange(w, 2, w.length));
            case "tick" -> tick(Integer.parseInt(w[1]));
            case "wait" -> waitSeconds(d(w[1]));
            case "status" -> status(w[1]);
            case "stop" -> stop();
            default -> {
                if (w[1].startsWith("/")) command(n, line.trim().substring(n.length()));
                else if (w[1].equals("tab")) server.print("[" + n + "] tab: " + String.join(", ", tab(n, line.substring(line.indexOf('/')))));
                else switch (w[1]) {
                    case "rclick" -> rclick(n);
                    case "sneak" -> sneak(n);
                    case "unsneak" -> unsneak(n);
                    case "drop" -> drop(n);
                    case "swap" -> swap(n);
                    case "respawn" -> respawn(n);
                    case "hold" -> hold(n, Integer.parseInt(w[2]));
                    case "look" -> look(n, (float) d(w[2]), (float) d(w[3]));
                    case "tp" -> tp(n, d(w[2]), d(w[3]), d(w[4]));
                    case "attack" -> attack(n, w[2]);
                    case "click" -> click(n, Integer.parseInt(w[2]), w.length > 3 && w[3].equals("shift"));
                    case "craft" -> craft(n, w[2]);
                    case "xp" -> xp(n, Integer.parseInt(w[2]));
                    default -> { return false; }
                }
            }
        }
        return true;
    }

    private static double d(String s) { return Double.parseDouble(s); }
}

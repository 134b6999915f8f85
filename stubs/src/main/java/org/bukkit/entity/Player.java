// Stand-in for Paper's API: a player; what they are shown is printed and kept in seen().
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.*;

import net.kyori.adventure.bossbar.BossBar;
import net.kyori.adventure.resource.*;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.title.Title;
import org.bukkit.*;
import org.bukkit.attribute.Attribute;
import org.bukkit.command.CommandSender;
import org.bukkit.damage.DamageSource;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.inventory.*;
import org.bukkit.plugin.Plugin;
import org.bukkit.scoreboard.Scoreboard;
import standin.StandIn;

public class Player extends HumanEntity implements CommandSender, InventoryHolder {
    private final String name;
    private final PlayerInventory inventory = new PlayerInventory(this);
    private final Set<UUID> hidden = new HashSet<>();
    private final List<String> seen = new ArrayList<>();
    private boolean op, online, sneaking;
    private GameMode mode = GameMode.SURVIVAL;
    private int level;
    private Inventory open;
    private Location respawn;
    private String lastActionBar;

    /** stand-in: an offline-mode player, whose UUID follows from the name. */
    public Player(String name) {
        super(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)));
        this.name = name;
    }

    @Override public String getName() { return name; }
    @Override public boolean isOp() { return op; }
    public void setOp(boolean op) { this.op = op; }

    /** declared permissions follow their default (op, true, false, not op); undeclared ones only ops have. */
    @Override public boolean hasPermission(String perm) {
        String d = StandIn.current().permissionDefault(perm);
        if (d == null) return op;
        return switch (d) { case "true" -> true; case "false" -> false; case "not op" -> !op; default -> op; };
    }

    public boolean isOnline() { return online; }
    public void setOnline(boolean o) { online = o; }
    @Override public boolean isValid() { return online && super.isValid(); }
    public boolean isSneaking() { return sneaking; }
    public void setSneaking(boolean s) { sneaking = s; }
    public GameMode getGameMode() { return mode; }
    public void setGameMode(GameMode m) { mode = m; }
    public int getLevel() { return level; }
    public void setLevel(int l) { level = l; }
    public Location getRespawnLocation() { return respawn == null ? null : respawn.clone(); }
    public void setRespawnLocation(Location l) { respawn = l == null ? null : l.clone(); }
    public Scoreboard getScoreboard() { return StandIn.current().scoreboard(); }
    @Override public PlayerInventory getInventory() { return inventory; }
    /**
     * The plugin argument is ignored, so one showPlayer undoes any number of hides, whereas Paper
     * keeps the player hidden until every plugin that hid them has shown them again.
     */
    public void hidePlayer(Plugin plugin, Player p) { hidden.add(p.getUniqueId()); }
    public void showPlayer(Plugin plugin, Player p) { hidden.remove(p.getUniqueId()); }
    public boolean canSee(Player p) { return !hidden.contains(p.getUniqueId()); }

    /**
     * No InventoryOpenEvent is fired and nothing is returned, where Paper fires that event and
     * returns the InventoryView; the contents are printed instead.
     */
    public void openInventory(Inventory inv) {
        open = inv;
        StringBuilder sb = new StringBuilder(inv.title() == null ? "Inventory" : plain(inv.title()));
        for (int i = 0; i < inv.getSize(); i++) {
            ItemStack it = inv.getItem(i);
            if (it != null) sb.append(" | ").append(i).append(": ").append(it.describe());
        }
        show("inventory", sb.toString());
    }

    /**
     * Fires no InventoryCloseEvent, unlike Paper.
     */
    public void closeInventory() { if (open != null) show("inventory", "closed"); open = null; }

    /** the open inventory on top, or the player's own when none is open. */
    public InventoryView getOpenInventory() { return new InventoryView(open != null ? open : inventory); }

    // ---- what the player is shown

    public List<String> seen() { return seen; }

    public void show(String kind, String text) {
        String line = "[" + name + "] " + kind + ": " + text;
        seen.add(line);
        StandIn.say(line);
    }

    private static String plain(Component c) { return StandIn.plain(c); }

    @Override public void sendMessage(String s) { show("chat", s); }
    @Override public void sendMessage(Component c) { show("chat", plain(c)); }

    /** an action bar repeating the previous one word for word is not printed again. */
    @Override public void sendActionBar(Component c) {
        String s = plain(c);
        if (s.equals(lastActionBar)) return;
        lastActionBar = s;
        show("action bar", s);
    }

    @Override public void showTitle(Title t) { show("title", plain(t.title()) + " / " + plain(t.subtitle())); }
    @Override public void showBossBar(BossBar bar) { show("boss bar", plain(bar.name())); }
    @Override public void hideBossBar(BossBar bar) { show("boss bar hidden", plain(bar.name())); }

    @Override public void sendResourcePacks(ResourcePackRequest req) {
        for (ResourcePackInfo p : req.packs()) show("resource pack", p.uri() + " " + p.hash());
    }

    /**
     * The count, offsets and extra are ignored, where Paper spawns that many particles spread by
     * the offsets.
     */
    public void spawnParticle(Particle p, Location l, int count, double dx, double dy, double dz, double extra) {
        show("particle", p + " at " + StandIn.fmt(l));
    }

    // ---- movement, death, respawn

    @Override protected boolean canMove() {
        return super.canMove() && getAttribute(Attribute.GRAVITY).getValue() != 0
                && getAttribute(Attribute.MOVEMENT_SPEED).getValue() != 0;
    }

    /** fires PlayerMoveEvent; the player ends at its getTo(), or stays when it is cancelled. */
    @Override public boolean move(Location to) {
        PlayerMoveEvent ev = new PlayerMoveEvent(this, loc.clone(), to.clone());
        Bukkit.getPluginManager().callEvent(ev);
        if (ev.isCancelled()) return false;
        loc = ev.getTo().clone();
        return true;
    }

    /** drops are a copy of the inventory, which is emptied; what the event leaves of them is printed. */
    @Override protected void deathEvent(DamageSource src) {
        List<ItemStack> drops = new ArrayList<>();
        for (ItemStack it : inventory.getContents()) if (it != null) drops.add(it.clone());
        PlayerDeathEvent ev = new PlayerDeathEvent(this, src, drops, Component.text(name + " died"));
        Bukkit.getPluginManager().callEvent(ev);
        if (ev.deathMessage() != null) StandIn.say("[" + world.getName() + "] death: " + plain(ev.deathMessage()));
        StandIn.say("[" + world.getName() + "] " + name + " dropped "
                + (drops.isEmpty() ? "nothing" : String.join(", ", drops.stream().map(ItemStack::describe).toList())));
        inventory.clear();
    }

    public void revive(Location at) {
        dead = false;
        health = getAttribute(Attribute.MAX_HEALTH).getValue();
        vel.multiply(0);
        teleport(at);
    }
}

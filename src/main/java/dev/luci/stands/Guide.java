/*
 * Builds and runs the stand guide, a six-row chest menu with three info items in the top row and
 * one card per stand from slot 18 on. Each call to open makes a fresh inventory whose Holder
 * records which card slot holds which stand id. onClick and onDrag recognise that inventory by its
 * Holder and cancel every change. A click on slot 6 toggles PvP and rebuilds the menu. An admin
 * shift-click on a card equips that stand at level 3. onJoin sends a delayed, clickable hint for
 * the guide command.
 */
package dev.luci.stands;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.event.ClickEvent;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.format.TextDecoration;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;

/** The in-game stand guide: a menu with controls, leveling, PvP and a card per stand. */
public final class Guide implements Listener {

    /**
     * Acts as the marker for guide inventories: onClick and onDrag test the holder's type, so any
     * inventory created with a Holder counts as a guide.
     */
    private static final class Holder implements InventoryHolder {
        /**
         * Filled by open with one entry per card slot, so looking up a non-card slot such as 2, 4
         * or 6 returns null.
         */
        final Map<Integer, String> stands = new HashMap<>();
        /**
         * Assigned by open right after createInventory, because the inventory can only be created
         * once the holder exists.
         */
        Inventory inv;
        @Override public Inventory getInventory() { return inv; }
    }

    /**
     * KEYS and SECTIONS are parallel to each other and to Entry.abilities: index i pairs a key
     * label, a config section name and ability line i. Index 2, for example, gives "F", the
     * "skill2" section and a ", Lv2" cooldown tag.
     */
    private static final String[] KEYS = {"Right-click", "Sneak + Right-click", "F", "Sneak + F"};
    /**
     * Section names looked up inside each stand's config to read the cooldown shown on its card.
     */
    private static final String[] SECTIONS = {"basic", "skill", "skill2", "ultimate"};

    /** Role line + the four ability one-liners, indexed by KEYS. */
    private record Entry(Material icon, String role, String... abilities) {}

    /**
     * Keyed by stand id. A kit with no entry here gets no card, and card order follows sm.kits(),
     * so this map's own order never matters.
     */
    private static final Map<String, Entry> INFO = new HashMap<>();
    static {
        // The card loop reads abilities[0] to abilities[3], so every entry must supply at least
        // four ability lines.
        INFO.put("theworld", new Entry(Material.CLOCK, "Close range · time stopper",
                "MUDA rush: a flurry of punches, the last one launches",
                "Throw a fan of 5 knives",
                "Dash forward. During your time stop it becomes ROAD ROLLER",
                "ZA WARUDO: stop time for everyone nearby"));
        INFO.put("starplatinum", new Entry(Material.AMETHYST_SHARD, "Close range · hardest rush",
                "ORA rush: the strongest barrage in the game",
                "Star Finger: a long poke",
                "Throw a block that knocks enemies back",
                "Stop time (shorter than The World)"));
        INFO.put("crazydiamond", new Entry(Material.DIAMOND, "Close range · healer",
                "DORA rush",
                "Restore: heal yourself over a few seconds",
                "Repair every damaged item you carry",
                "Full Restore: big heal, clears poison and fire, heals teammates"));
        INFO.put("stickyfingers", new Entry(Material.SHEARS, "Close range · mobility and traps",
                "ARI rush",
                "Zipper Dash: teleport through walls",
                "Zipper Trap: damages and slows whoever steps on it",
                "Zip Away: vanish, untouchable, and heal"));
        INFO.put("kingcrimson", new Entry(Material.REDSTONE, "Close range · time tricks",
                "Rush",
                "Jab: one huge hit after a short wind-up",
                "Time Skip: short teleport",
                "Time Erase: become an untouchable ghost; your next hit after it lands harder"));
        INFO.put("silverchariot", new Entry(Material.IRON_SWORD, "Close range · fastest stand",
                "Lunge: dash and stab, very short cooldown",
                "Flurry of sword strikes",
                "Shoot the sword tip",
                "Armor Off: very fast, but you take more damage"));
        INFO.put("magiciansred", new Entry(Material.BLAZE_POWDER, "Ranged · fire",
                "Fireball that sets enemies on fire",
                "Flame Wall: a burning area",
                "Power Boost: speed and a stronger next hit",
                "Crossfire Hurricane: 5 fireballs at once"));
        INFO.put("heirophantgreen", new Entry(Material.EMERALD, "Ranged · control",
                "Emerald Splash: a spread of emeralds",
                "Webs: cobwebs in front of you",
                "Tendril Grab: root a far target in place",
                "20m Emerald Splash: two huge waves"));
        INFO.put("aerosmith", new Entry(Material.FIREWORK_ROCKET, "Ranged · plane",
                "Minigun burst",
                "Drop a bomb",
                "Radar: enemies glow through walls",
                "Strafing Run: a line of explosions"));
        INFO.put("tuskact4", new Entry(Material.GOLD_NUGGET, "Ranged · sniper",
                "Nail Shot, short cooldown",
                "Burst of 5 nails",
                "Golden Spin: heavy shot that spins the target",
                "Infinite Rotation: homing shot that spins and damages for seconds"));
        INFO.put("theemperor", new Entry(Material.CROSSBOW, "Ranged · gun (no stand body)",
                "Shoot: instant hit at long range",
                "Curving Shot: a homing bullet",
                "Slide dash",
                "Bullet Storm: 6 rapid shots"));
        INFO.put("weatherreport", new Entry(Material.LIGHTNING_ROD, "Ranged · weather",
                "Lightning strike where you aim",
                "Wind Boost: speed",
                "Gust: blow enemies away",
                "Heavy Weather: blind and slow everyone around you"));
        INFO.put("killerqueen", new Entry(Material.TNT, "Control · bombs",
                "Punch",
                "Plant a bomb on a player or block, use again to detonate",
                "Sheer Heart Attack: a slow homing bomb",
                "Bites the Dust: at low health, heal and teleport to your spawn"));
        INFO.put("thehand", new Entry(Material.ENDER_PEARL, "Control · erases space",
                "Punch",
                "Air Erase: pull an enemy to you (or teleport forward)",
                "Erase a 3x3 of blocks for a few seconds",
                "DELETE: a massive hit after a wind-up"));
        INFO.put("purplehaze", new Entry(Material.DRAGON_BREATH, "Control · poison",
                "Virus Punch: hit and poison",
                "Rage Mode: Virus Punch has almost no cooldown",
                "Throw a poison capsule",
                "Toxic Haze: wither cloud around you. It hurts you too"));
        INFO.put("echoesact3", new Entry(Material.TURTLE_EGG, "Control · words",
                "Punch",
                "FWOOSH: burn a target",
                "SPLASH: shove enemies back",
                "Three Freeze: pin one target to the ground"));
        INFO.put("metallica", new Entry(Material.IRON_NUGGET, "Control · invisible (no stand body)",
                "Iron Spikes at range",
                "Razor Blades: bleed over time",
                "Iron Grab: pull a target to you",
                "Vanish: unseen and untouchable, but you can't attack"));
        INFO.put("hermitpurple", new Entry(Material.VINE, "Control · vines (no stand body)",
                "Whip",
                "Grapple to a block",
                "Vine Trap: roots whoever steps on it",
                "Hermit Boost: heal, regen and speed"));
        INFO.put("anubis", new Entry(Material.NETHERITE_SWORD, "Close range · cursed sword (no stand body)",
                "Slash: stronger each time you hit the same target",
                "Anubis Sense: speed and jump",
                "Dash Slash",
                "Possession: long dash into a spinning cut"));
        INFO.put("goldenexperience", new Entry(Material.GOLDEN_APPLE, "Control · life",
                "MUDA rush",
                "Life Giver: a wolf fights for you",
                "Life Boost: speed and a stronger next hit",
                "Life Sensor: every enemy glows. Evolves with a Stand Arrow at level 3"));
        INFO.put("ger", new Entry(Material.ENCHANTED_GOLDEN_APPLE, "Close range · Requiem (evolved Gold Experience)",
                "Stronger MUDA rush",
                "Life Giver",
                "Life Boost",
                "Return to Zero: cancel the next killing blow and hit the attacker back"));
        INFO.put("d4c", new Entry(Material.RABBIT_FOOT, "Control · dimensions",
                "Punch",
                "Dimension Hop: untouchable teleport",
                "Decoy: leave a copy of yourself and slip away",
                "Love Train: halve damage against you"));
    }

    /**
     * Italics are turned off because the client renders item names and lore in italics by default,
     * and every line in the menu goes through here.
     */
    private static Component plain(String s, NamedTextColor c) {
        return Component.text(s, c).decoration(TextDecoration.ITALIC, false);
    }

    /**
     * Source of the stand manager, the PvP tracker and the config, all read afresh on every open.
     */
    private final StandsPlugin plugin;

    public Guide(StandsPlugin plugin) { this.plugin = plugin; }

    /**
     * Rebuilds everything from current state on each call, so reopening after a toggle shows the
     * new PvP status without updating items in place.
     */
    public void open(Player p) {
        Holder h = new Holder();
        // 54 slots is six rows of nine: slots 2, 4 and 6 are the info items and slots 18 onward
        // are the cards.
        Inventory inv = Bukkit.createInventory(h, 54, Component.text("Stand Guide"));
        h.inv = inv;
        StandManager sm = plugin.stands();
        FileConfiguration cfg = plugin.getConfig();

        // How to get and use your stand
        inv.setItem(2, item(Material.BOOK, plain("How to play", NamedTextColor.GOLD), List.of(
                plain("1. Get a stand: craft a Stand Arrow and right-click it.", NamedTextColor.WHITE),
                plain("   (2 gold + soul sand + gold + stick. It can reject you!)", NamedTextColor.GRAY),
                plain("2. Hold your Stand Disc.", NamedTextColor.WHITE),
                plain("   Q = summon / unsummon your stand", NamedTextColor.YELLOW),
                plain("   Right-click = basic attack", NamedTextColor.YELLOW),
                plain("   Sneak + Right-click = skill", NamedTextColor.YELLOW),
                plain("   F = skill 2 (stand level 2)", NamedTextColor.YELLOW),
                plain("   Sneak + F = ultimate (stand level 3)", NamedTextColor.YELLOW),
                plain("3. The bar above your hotbar shows cooldowns.", NamedTextColor.WHITE),
                plain("Lost your disc? /stand disc", NamedTextColor.GRAY))));

        // Leveling
        String s = sm.standOf(p);
        // Only read when the player has a stand, that is, when s is non-null.
        int lvl = sm.levelOf(p);
        List<Component> you = new ArrayList<>();
        if (s == null) {
            you.add(plain("You don't have a stand yet.", NamedTextColor.GRAY));
        } else {
            you.add(plain(sm.displayName(s) + " — level " + lvl + " / 3", NamedTextColor.WHITE));
            // %.0f rounds both numbers, so with level 1, 12.4 XP and an xpFor(2) of 50 the line
            // reads "12 / 50 XP to level 2". At level 3 or higher no next threshold is asked for.
            you.add(lvl >= 3 ? plain("Max level", NamedTextColor.GREEN)
                    : plain(String.format("%.0f / %.0f XP to level %d", sm.xpOf(p), sm.xpFor(lvl + 1), lvl + 1),
                            NamedTextColor.YELLOW));
        }
        // An empty line acts as a spacer in the lore.
        you.add(plain("", NamedTextColor.GRAY));
        you.add(plain("How stands level up:", NamedTextColor.GOLD));
        you.add(plain("• Dealing damage with stand abilities", NamedTextColor.WHITE));
        you.add(plain("• Kills (mobs a little, players a lot)", NamedTextColor.WHITE));
        you.add(plain("• Duels: winning gives the most", NamedTextColor.WHITE));
        // The costs shown fall back to 30 and 60 when the config keys are missing, so the text may
        // not match the real costs unless the command reads the same keys.
        you.add(plain("• Or pay XP levels: /stand levelup (" + cfg.getInt("levels.level-2-cost", 30)
                + " then " + cfg.getInt("levels.level-3-cost", 60) + ")", NamedTextColor.WHITE));
        you.add(plain("Level 2 unlocks skill 2. Level 3 unlocks the ultimate.", NamedTextColor.GRAY));
        inv.setItem(4, item(Material.EXPERIENCE_BOTTLE, plain("Your stand & leveling", NamedTextColor.GOLD), you));

        // PvP + duels
        inv.setItem(6, item(Material.DIAMOND_SWORD, plain("PvP & duels", NamedTextColor.GOLD), List.of(
                plain("Your PvP: " + (plugin.pvp().pvpOn(p) ? "ON" : "OFF") + "  (click to toggle)",
                        plugin.pvp().pvpOn(p) ? NamedTextColor.GREEN : NamedTextColor.RED),
                plain("Stand powers only affect players who also have PvP on.", NamedTextColor.WHITE),
                plain("", NamedTextColor.GRAY),
                plain("Duels: /stand duel <player>", NamedTextColor.YELLOW),
                plain("• Works even with PvP off", NamedTextColor.WHITE),
                plain("• Full heal, cooldowns reset, countdown, then fight", NamedTextColor.WHITE),
                plain("• Nobody dies or drops items: it ends at the killing blow", NamedTextColor.WHITE),
                plain("Your record: " + plugin.pvp().wins(p) + " won, " + plugin.pvp().losses(p) + " lost",
                        NamedTextColor.GRAY),
                plain("", NamedTextColor.GRAY),
                plain("Stand vs stand ignores armor, so gear doesn't decide fights.", NamedTextColor.GRAY))));

        // One card per stand
        int slot = 18;
        // Displayed cooldowns are scaled by this config value, which defaults to 1.0, leaving them
        // unchanged.
        double cdMult = cfg.getDouble("power.cooldown-multiplier", 1.0);
        // Cards fill consecutive slots starting at 18. A skipped kit uses no slot, so the cards
        // stay packed together.
        for (StandKit kit : sm.kits()) {
            Entry e = INFO.get(kit.id());
            if (e == null) continue;
            List<Component> lore = new ArrayList<>();
            lore.add(plain(e.role, NamedTextColor.GRAY));
            lore.add(plain("", NamedTextColor.GRAY));
            for (int i = 0; i < 4; i++) {
                // A null stand config or a missing section gives sec null, and that ability line
                // then shows no cooldown suffix.
                ConfigurationSection sec = sm.cfg(kit.id()) == null ? null
                        : sm.cfg(kit.id()).getConfigurationSection(SECTIONS[i]);
                // A cooldown of 8 with a multiplier of 0.5 on index 2 gives "  (4s, Lv2)". Indices
                // 0 and 1 get no level tag, and a missing "cooldown" key reads as 0, giving
                // "(0s)".
                String cd = sec == null ? "" : String.format("  (%.0fs%s)", sec.getDouble("cooldown", 0) * cdMult,
                        i == 2 ? ", Lv2" : i == 3 ? ", Lv3" : "");
                lore.add(plain(KEYS[i] + cd, NamedTextColor.YELLOW));
                lore.add(plain("  " + e.abilities[i], NamedTextColor.WHITE));
            }
            // s is null for players without a stand, and equals(null) is false, so they never see
            // this line.
            if (kit.id().equals(s)) {
                lore.add(plain("", NamedTextColor.GRAY));
                lore.add(plain("This is your stand", NamedTextColor.GREEN));
            }
            // Only a hint: onClick checks the same permission again before equipping anything.
            if (p.hasPermission("stands.admin")) {
                lore.add(plain("", NamedTextColor.GRAY));
                lore.add(plain("Admin: shift-click to equip at level 3", NamedTextColor.DARK_GRAY));
            }
            ItemStack it = item(e.icon, plain(sm.displayName(kit.id()), NamedTextColor.GOLD), lore);
            if (kit.id().equals(s)) {
                // The glint marks the player's own stand among the cards.
                it.editMeta(meta -> meta.setEnchantmentGlintOverride(true));
            }
            // The slot is recorded before the post-increment below, so the map key is exactly the
            // slot the card is placed in.
            h.stands.put(slot, kit.id());
            inv.setItem(slot++, it);
        }
        p.openInventory(inv);
    }

    /**
     * Every ItemFlag is added so tooltips hide attributes, enchantments and similar details,
     * leaving only the name and lore.
     */
    private ItemStack item(Material mat, Component name, List<Component> lore) {
        ItemStack it = new ItemStack(mat);
        it.editMeta(meta -> {
            meta.displayName(name);
            meta.lore(lore);
            meta.addItemFlags(ItemFlag.values());
        });
        return it;
    }

    @EventHandler
    public void onClick(InventoryClickEvent e) {
        // Clicks in any non-guide inventory pass through untouched.
        if (!(e.getInventory().getHolder() instanceof Holder h)) return;
        // Cancelled before the clicked-inventory check, so clicks in the player's own inventory
        // below the guide are cancelled too, which stops shift-clicking items into the menu.
        e.setCancelled(true);
        // getSlot is an index inside the clicked inventory, so a click on slot 6 of the player's
        // own inventory must stop here rather than toggle PvP.
        if (!(e.getWhoClicked() instanceof Player p) || e.getClickedInventory() != e.getInventory()) return;
        // Slot 6 holds the PvP item. Reopening rebuilds its lore with the new ON/OFF state.
        if (e.getSlot() == 6) {
            boolean on = plugin.pvp().togglePvp(p);
            p.sendMessage(plain("Stand PvP is now " + (on ? "ON" : "OFF") + ".",
                    on ? NamedTextColor.GREEN : NamedTextColor.RED));
            open(p);
            return;
        }
        // Null for any slot that holds no stand card.
        String stand = h.stands.get(e.getSlot());
        // All three conditions must hold: a card slot, a shift-click and the admin permission. Any
        // other click does nothing beyond the cancel above.
        if (stand != null && e.isShiftClick() && p.hasPermission("stands.admin")) {
            plugin.stands().setStand(p, stand);
            // The stand is set first and the level second, so the level applies to the newly set
            // stand.
            plugin.stands().setLevel(p, 3);
            p.closeInventory();
            p.sendMessage(plain("Equipped " + plugin.stands().displayName(stand) + " (level 3).",
                    NamedTextColor.GREEN));
        }
    }

    @EventHandler
    public void onDrag(InventoryDragEvent e) {
        // A drag can place items across several slots, so it is cancelled for any guide inventory,
        // whichever slots it touches.
        if (e.getInventory().getHolder() instanceof Holder) e.setCancelled(true);
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent e) {
        // Scheduled 60 ticks after the join, and clicking the bold text runs /stand guide for the
        // player.
        Bukkit.getScheduler().runTaskLater(plugin, () ->
                e.getPlayer().sendMessage(Component.text("Stands: ", NamedTextColor.GOLD)
                        .append(Component.text("/stand guide", NamedTextColor.YELLOW, TextDecoration.BOLD)
                                .clickEvent(ClickEvent.runCommand("/stand guide")))
                        .append(Component.text(" shows the controls and every stand's abilities.",
                                NamedTextColor.GRAY))), 60L);
    }
}

/*
 * Tracks each player's stand, level and stand xp in the player's persistent data, and keeps summon
 * sessions, cooldowns and timed damage windows in memory only. A Stand Arrow right-click rolls a
 * random enabled stand through setStand, which hands out a single tagged disc. Disc inputs (Q,
 * right-click, F, each with or without sneak) either toggle the summon or call use, which checks
 * summon state, time-stop freeze, untargetability and slot level before handing off to the stand's
 * kit. A session pairs an invisible marker armor stand with an optional BetterModel tracker, and
 * each tick() call moves that anchor according to the session's front and hidden countdowns.
 * Ability damage flows through hit, which grants xp, adds any pending bonus, scales by target type
 * and deals the damage through damageRaw; listeners enforce the untargetable and vulnerable
 * windows.
 */
package dev.luci.stands;

import dev.luci.stands.kits.Kits;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

import kr.toxicity.model.api.BetterModel;
import kr.toxicity.model.api.animation.AnimationModifier;
import kr.toxicity.model.api.bukkit.platform.BukkitAdapter;
import kr.toxicity.model.api.data.renderer.ModelRenderer;
import kr.toxicity.model.api.tracker.EntityTracker;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.format.TextDecoration;
import net.kyori.adventure.title.Title;

import org.bukkit.Bukkit;
import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.SoundCategory;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.MemoryConfiguration;
import org.bukkit.damage.DamageSource;
import org.bukkit.damage.DamageType;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.entity.EntityTargetLivingEntityEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerChangedWorldEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.event.player.PlayerSwapHandItemsEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.util.Vector;

/** owns per-player stand state, sessions (the spawned model + tracker), cooldowns and the stand arrow. */
public final class StandManager implements Listener {

    private final StandsPlugin plugin;
    private final TimeStopManager timeStop;

    /**
     * kStand (string stand id), kLevel (int) and kXp (double) live on the player's data container;
     * kItem holds a string tag on items, such as "arrow" or "disc", and also marks summon anchors
     * with "anchor".
     */
    private final NamespacedKey kStand, kLevel, kItem, kXp;

    /** the four activatable slots every stand has. */
    public enum Slot { BASIC, SKILL, SKILL2, ULTIMATE }

    /**
     * one live summon: the anchor is the armor stand the model rides on, and tracker stays null
     * for kits without a model; frontTicks and hiddenTicks are countdowns that tick() decrements
     * and anchorLocation reads to place the anchor.
     */
    static final class Session {
        ArmorStand anchor;
        EntityTracker tracker;
        int frontTicks;
        int hiddenTicks;
    }

    /**
     * a player counts as summoned exactly when an entry exists here, so isSummoned only checks for
     * the key.
     */
    private final Map<UUID, Session> sessions = new HashMap<>();
    /**
     * per player, cooldown key to expiry time in epoch milliseconds; the keys are whatever strings
     * callers pass to cooldown and remaining.
     */
    private final Map<UUID, Map<String, Long>> cooldowns = new HashMap<>();
    /**
     * insertion order follows Kits.all, so knownStands, kits() and the hud see stands in
     * registration order.
     */
    private final Map<String, StandKit> kits = new LinkedHashMap<>();

    /** time (ms) until which a player can neither be damaged, targeted nor deal melee damage. */
    private final Map<UUID, Long> untargetable = new HashMap<>();
    /** incoming damage multiplier while active. */
    private final Map<UUID, double[]> vulnerable = new HashMap<>(); // {mult, until}
    /** extra damage added to the next hit. */
    private final Map<UUID, double[]> bonus = new HashMap<>(); // {amount, until}
    /** players whose hits on non-player targets use stand-vs-stand rules. */
    private final Set<UUID> testers = new HashSet<>();
    private final Abilities abilities;
    /**
     * counts tick() calls; it sets the phase of the idle bob and triggers the HUD refresh on every
     * fifth call.
     */
    private long tickCount;

    public StandManager(StandsPlugin plugin, TimeStopManager timeStop) {
        this.plugin = plugin;
        this.timeStop = timeStop;
        this.kStand = new NamespacedKey(plugin, "stand");
        this.kLevel = new NamespacedKey(plugin, "level");
        this.kItem = new NamespacedKey(plugin, "item");
        this.kXp = new NamespacedKey(plugin, "xp");
        // abilities is built before the kit loop because Kits.all receives it.
        this.abilities = new Abilities(this, timeStop);
        // a later kit with the same id replaces the earlier one in the map.
        for (StandKit k : Kits.all(this, timeStop, abilities)) kits.put(k.id(), k);
    }

    // ================================================================ accessors

    public StandsPlugin plugin() { return plugin; }

    /**
     * the key view of the kit map, so the set reflects the registered ids in registration order.
     */
    public Set<String> knownStands() { return kits.keySet(); }

    /**
     * null means the player has no stand; most methods treat that as "do nothing".
     */
    public String standOf(Player p) {
        return p.getPersistentDataContainer().get(kStand, PersistentDataType.STRING);
    }

    public int levelOf(Player p) {
        // players who never had a level written read as level 1.
        return p.getPersistentDataContainer().getOrDefault(kLevel, PersistentDataType.INTEGER, 1);
    }

    public boolean isSummoned(Player p) {
        return sessions.containsKey(p.getUniqueId());
    }

    /** empty fallback for stands without a config section. */
    private static final ConfigurationSection NO_CONFIG = new MemoryConfiguration();

    /**
     * never returns null: a stand without a "stands.<id>" section gets the shared empty section,
     * so every lookup falls back to its default.
     */
    public ConfigurationSection cfg(String stand) {
        var c = plugin.getConfig().getConfigurationSection("stands." + stand);
        return c != null ? c : NO_CONFIG;
    }

    /**
     * uses "stands.<id>.name" when set, otherwise the raw stand id.
     */
    public String displayName(String stand) {
        var c = cfg(stand);
        return c == null ? stand : c.getString("name", stand);
    }

    // ================================================================ assignment

    public void setStand(Player p, String stand) {
        // unsummon runs while the old stand id is still stored, because unsummon looks the kit up
        // through standOf to call its onUnsummon.
        unsummon(p, false);
        // remove existing discs from the inventory so only the fresh one below survives.
        for (ItemStack it : p.getInventory().getContents())
            if (isItem(it, "disc")) it.setAmount(0);
        // a new stand always starts at level 1 with 0 xp and no cooldowns, whatever the player had
        // before.
        p.getPersistentDataContainer().set(kStand, PersistentDataType.STRING, stand);
        p.getPersistentDataContainer().set(kLevel, PersistentDataType.INTEGER, 1);
        p.getPersistentDataContainer().set(kXp, PersistentDataType.DOUBLE, 0d);
        cooldowns.remove(p.getUniqueId());
        // the old discs were just zeroed, so giveDisc's one-disc check passes and a fresh disc
        // with the new name is added.
        giveDisc(p);
    }

    /**
     * writes the level as given, with no range check and no change to stored xp.
     */
    public void setLevel(Player p, int level) {
        p.getPersistentDataContainer().set(kLevel, PersistentDataType.INTEGER, level);
    }

    /**
     * unsummon first, for the same reason as in setStand; the xp key stays in place, and setStand
     * resets it on the next assignment.
     */
    public void removeStand(Player p) {
        unsummon(p, false);
        p.getPersistentDataContainer().remove(kStand);
        p.getPersistentDataContainer().remove(kLevel);
        for (ItemStack it : p.getInventory().getContents())
            if (isItem(it, "disc")) it.setAmount(0);
    }

    // ================================================================ items

    private ItemStack tagged(Material m, String tag, String model, Component name, List<Component> lore) {
        // items get the item model "jojo:<model>", non-italic name and lore, the kItem tag that
        // isItem reads, and the enchantment glint forced off.
        ItemStack it = new ItemStack(m);
        it.editMeta(meta -> {
            meta.setItemModel(new NamespacedKey("jojo", model));
            meta.displayName(name.decoration(TextDecoration.ITALIC, false));
            meta.lore(lore.stream().map(c -> c.decoration(TextDecoration.ITALIC, false)).toList());
            meta.getPersistentDataContainer().set(kItem, PersistentDataType.STRING, tag);
            meta.setEnchantmentGlintOverride(false);
        });
        return it;
    }

    /**
     * null stacks, items without meta and untagged items never match any tag.
     */
    public boolean isItem(ItemStack it, String tag) {
        return it != null && it.hasItemMeta()
                && tag.equals(it.getItemMeta().getPersistentDataContainer().get(kItem, PersistentDataType.STRING));
    }

    public ItemStack arrowItem() {
        return tagged(Material.ARROW, "arrow", "standarrow",
                Component.text("Stand Arrow", NamedTextColor.GOLD),
                List.of(Component.text("Right-click to pierce yourself.", NamedTextColor.GRAY),
                        Component.text("Only the worthy awaken a Stand.", NamedTextColor.DARK_GRAY)));
    }

    /**
     * a player holding any disc already gets nothing; three stand ids use their own item model,
     * and every other id uses the generic "disc" model, e.g. "anubis" gives jojo:anubis and "ger"
     * gives jojo:disc.
     */
    public void giveDisc(Player p) {
        String s = standOf(p);
        if (s == null) { p.sendMessage(Component.text("You don't have a stand.", NamedTextColor.RED)); return; }
        for (ItemStack it : p.getInventory().getContents())
            if (isItem(it, "disc")) return; // only one disc at a time.
        p.getInventory().addItem(tagged(Material.MUSIC_DISC_13, "disc",
                Set.of("anubis", "hermitpurple", "theemperor").contains(s) ? s : "disc",
                Component.text("Stand Disc: " + displayName(s), NamedTextColor.LIGHT_PURPLE),
                List.of(Component.text("Hold it to control your stand", NamedTextColor.GRAY),
                        Component.text("Q  summon / unsummon", NamedTextColor.YELLOW),
                        Component.text("Right-click  basic   ·  Sneak+Right-click  skill", NamedTextColor.YELLOW),
                        Component.text("F  skill 2 (Lv2)   ·  Sneak+F  ultimate (Lv3)", NamedTextColor.YELLOW))));
    }

    /**
     * skipped when "arrow.craftable" is false or a recipe with this key is already registered, so
     * a second call adds nothing.
     */
    public void registerArrowRecipe() {
        if (!plugin.getConfig().getBoolean("arrow.craftable", true)) return;
        var key = new NamespacedKey(plugin, "stand_arrow");
        if (Bukkit.getRecipe(key) != null) return;
        var r = new ShapedRecipe(key, arrowItem());
        // G is gold, S soul sand and T a stick, laid out in the top-left 3x3 corner of the grid.
        r.shape("GG ", "SG ", "T  ");
        r.setIngredient('G', Material.GOLD_INGOT);
        r.setIngredient('S', Material.SOUL_SAND);
        r.setIngredient('T', Material.STICK);
        Bukkit.addRecipe(r);
    }

    @EventHandler
    public void onArrow(PlayerInteractEvent e) {
        // only the main-hand copy of the interact event is handled, so one right-click is
        // processed once.
        if (e.getHand() != EquipmentSlot.HAND) return;
        if (e.getAction() != Action.RIGHT_CLICK_AIR && e.getAction() != Action.RIGHT_CLICK_BLOCK) return;
        Player p = e.getPlayer();
        ItemStack it = p.getInventory().getItemInMainHand();
        if (!isItem(it, "arrow")) return;
        // cancelled so the vanilla arrow use does not also happen.
        e.setCancelled(true);

        // a level 3 Gold Experience user evolves into Requiem.
        if ("goldenexperience".equals(standOf(p)) && kits.containsKey("ger")) {
            if (levelOf(p) < 3) {
                p.sendActionBar(Component.text("Gold Experience must be level 3 to reach Requiem.", NamedTextColor.RED));
                return;
            }
            // one arrow is consumed before the stand changes.
            it.subtract();
            // setStand resets level and xp, so level 3 is restored afterwards.
            setStand(p, "ger");
            setLevel(p, 3);
            sound(p.getLocation(), "ger");
            p.showTitle(Title.title(
                    Component.text("「Gold Experience Requiem」", NamedTextColor.GOLD, TextDecoration.BOLD),
                    Component.text("You will never reach the truth", NamedTextColor.GRAY),
                    Title.Times.times(Duration.ofMillis(200), Duration.ofSeconds(3), Duration.ofMillis(800))));
            return;
        }

        // every other player who already has a stand keeps the arrow and only gets a message.
        if (standOf(p) != null) {
            p.sendActionBar(Component.text("You already have a stand.", NamedTextColor.RED));
            return;
        }
        // the arrow is used up before the roll, so a failed roll or an empty pool still costs it.
        it.subtract();
        var c = plugin.getConfig();

        // just for effect while we roll the dice.
        p.getWorld().playSound(p.getLocation(), Sound.ENTITY_ARROW_HIT_PLAYER, 1f, 0.6f);
        p.getWorld().spawnParticle(Particle.DAMAGE_INDICATOR, p.getLocation().add(0, 1, 0),
                8, 0.3, 0.5, 0.3, 0);
        // with the default 0.10, a roll in [0, 0.10) fails, about one try in ten, and deals
        // "arrow.fail-damage" (default 30) instead of granting a stand.
        if (ThreadLocalRandom.current().nextDouble() < c.getDouble("arrow.fail-chance", 0.10)) {
            p.sendMessage(Component.text("The arrow rejects you...", NamedTextColor.DARK_RED));
            p.damage(c.getDouble("arrow.fail-damage", 30));
            return;
        }
        // a successful pierce costs a flat 3 damage before the stand is drawn.
        p.damage(3);

        // the pool keeps config order and duplicates, while ids without a registered kit are
        // dropped; e.g. ["a","a","b","x"] with kits a and b leaves ["a","a","b"], so "a" is drawn
        // two times in three.
        List<String> pool = new ArrayList<>(c.getStringList("enabled-stands"));
        pool.retainAll(kits.keySet());
        // reaching here, the arrow is spent and the 3 damage is dealt even though no stand is
        // given.
        if (pool.isEmpty()) { p.sendMessage(Component.text("No stands are enabled.", NamedTextColor.RED)); return; }
        String s = pool.get(ThreadLocalRandom.current().nextInt(pool.size()));
        setStand(p, s);
        p.showTitle(Title.title(
                Component.text("「" + displayName(s) + "」", NamedTextColor.GOLD, TextDecoration.BOLD),
                Component.text("Your stand has awakened", NamedTextColor.GRAY),
                Title.Times.times(Duration.ofMillis(200), Duration.ofSeconds(3), Duration.ofMillis(800))));
        sound(p.getLocation(), "summon");
    }

    // ================================================================ disc controls

    /** Q with the disc summons or unsummons; the disc stays in the hand. */
    @EventHandler(ignoreCancelled = true)
    public void onDiscDrop(PlayerDropItemEvent e) {
        // only disc drops are intercepted; cancelling keeps the disc in the inventory while the
        // press toggles the summon.
        if (!isItem(e.getItemDrop().getItemStack(), "disc")) return;
        e.setCancelled(true);
        toggle(e.getPlayer());
    }

    /** right-click with the disc uses the basic ability, or the skill while sneaking. */
    @EventHandler(ignoreCancelled = true)
    public void onDiscUse(PlayerInteractEvent e) {
        if (e.getHand() != EquipmentSlot.HAND) return;
        if (e.getAction() != Action.RIGHT_CLICK_AIR && e.getAction() != Action.RIGHT_CLICK_BLOCK) return;
        Player p = e.getPlayer();
        if (!isItem(p.getInventory().getItemInMainHand(), "disc")) return;
        e.setCancelled(true);
        // sneaking picks SKILL, otherwise BASIC; use then applies the level and state checks.
        use(p, p.isSneaking() ? Slot.SKILL : Slot.BASIC);
    }

    /** F with the disc uses skill 2, or the ultimate while sneaking. */
    @EventHandler(ignoreCancelled = true)
    public void onDiscSwap(PlayerSwapHandItemsEvent e) {
        Player p = e.getPlayer();
        // checks the main hand as it is before the swap; cancelling keeps the disc from moving to
        // the off hand.
        if (!isItem(p.getInventory().getItemInMainHand(), "disc")) return;
        e.setCancelled(true);
        use(p, p.isSneaking() ? Slot.ULTIMATE : Slot.SKILL2);
    }

    // ================================================================ summon / orbit

    public void toggle(Player p) {
        // players without a stand can't toggle; otherwise summoned means unsummon with effects,
        // and not summoned means summon.
        if (standOf(p) == null) return;
        if (isSummoned(p)) unsummon(p, true);
        else summon(p);
    }

    public void summon(Player p) {
        String s = standOf(p);
        // a no-op when there is no stand or a session already exists, so a repeated call never
        // spawns a second anchor.
        if (s == null || isSummoned(p)) return;
        var c = cfg(s);
        // the model id comes from "stands.<id>.model" and defaults to the stand id itself.
        String model = c == null ? s : c.getString("model", s);
        // kits without a model skip the BetterModel lookup.
        boolean hasModel = kits.get(s) == null || kits.get(s).hasModel();
        Optional<ModelRenderer> renderer = hasModel ? BetterModel.model(model) : Optional.empty();
        // returns before anything is spawned, so a missing model leaves no anchor or session
        // behind.
        if (hasModel && renderer.isEmpty()) {
            p.sendMessage(Component.text("Model '" + model + "' isn't loaded in BetterModel.", NamedTextColor.RED));
            return;
        }

        var ses = new Session();
        // placed with a fresh session (both counters 0), i.e. the idle shoulder spot; marker, no
        // gravity and canTick off keep it still between teleports, and non-persistent keeps it out
        // of saved chunks.
        ses.anchor = p.getWorld().spawn(anchorLocation(p, ses), ArmorStand.class, as -> {
            as.setInvisible(true);
            as.setMarker(true);
            as.setGravity(false);
            as.setInvulnerable(true);
            as.setSilent(true);
            as.setPersistent(false);
            as.setCollidable(false);
            as.setCanTick(false);
            as.getPersistentDataContainer().set(kItem, PersistentDataType.STRING, "anchor");
        });
        // registered before the kit's onSummon, so isSummoned is already true inside that
        // callback.
        sessions.put(p.getUniqueId(), ses);

        // attach the model and play its summon animation when there is one.
        if (renderer.isPresent()) {
            ses.tracker = renderer.get().create(BukkitAdapter.adapt(ses.anchor));
            // idle starts as the base animation and summon plays once on top of it.
            ses.tracker.animate("idle");
            ses.tracker.animate("summon", AnimationModifier.DEFAULT_WITH_PLAY_ONCE);
        }
        if (kits.get(s) != null) kits.get(s).onSummon(p);
        sound(p.getLocation(), "summon");
        p.getWorld().spawnParticle(Particle.FLASH, ses.anchor.getLocation().add(0, 1, 0),
                1, 0, 0, 0, 0, Color.WHITE);
        p.sendActionBar(Component.text(displayName(s) + "!", NamedTextColor.GOLD, TextDecoration.BOLD));
    }

    public void unsummon(Player p, boolean effects) {
        // removing the session first makes repeat calls return early, so unsummon can be called on
        // any player at any time.
        Session ses = sessions.remove(p.getUniqueId());
        if (ses == null) return;
        // the kit is resolved from the currently stored stand, which is why setStand and
        // removeStand unsummon before changing it.
        StandKit kit = standOf(p) == null ? null : kits.get(standOf(p));
        if (kit != null) kit.onUnsummon(p);
        if (effects) {
            sound(ses.anchor.getLocation(), "unsummon");
            p.getWorld().spawnParticle(Particle.CLOUD, ses.anchor.getLocation().add(0, 1, 0),
                    12, 0.2, 0.5, 0.2, 0.02);
        }
        // errors from closing the tracker are swallowed so the anchor is still removed.
        try { if (ses.tracker != null) ses.tracker.close(); } catch (Exception ignored) {}
        ses.anchor.remove();
    }

    public void unsummonAll() {
        // iterates a copy of the keys because unsummon removes entries from sessions; sessions of
        // offline players are left for tick() to clear.
        new ArrayList<>(sessions.keySet()).forEach(id -> {
            Player p = Bukkit.getPlayer(id);
            if (p != null) unsummon(p, false);
        });
    }

    /** plays a one-shot animation on the stand model. */
    public void anim(Player p, String name) {
        Session s = sessions.get(p.getUniqueId());
        if (s != null && s.tracker != null) s.tracker.animate(name, AnimationModifier.DEFAULT_WITH_PLAY_ONCE);
    }

    /** plays an animation and stops it after the given number of ticks. */
    public void animFor(Player p, String name, int ticks) {
        Session s = sessions.get(p.getUniqueId());
        if (s == null || s.tracker == null) return;
        s.tracker.animate(name);
        Bukkit.getScheduler().runTaskLater(plugin, () -> {
            // the identity check skips the stop if the player has unsummoned and resummoned in the
            // meantime, so a newer session's animation is not cut short.
            if (sessions.get(p.getUniqueId()) == s) s.tracker.stopAnimation(name);
        }, ticks);
    }

    /** keeps the stand in front of the player for at least the given number of ticks. */
    public void standForward(Player p, int ticks) {
        Session s = sessions.get(p.getUniqueId());
        // max keeps a longer pending request from being shortened by a shorter one.
        if (s != null) s.frontTicks = Math.max(s.frontTicks, ticks);
    }

    private Location anchorLocation(Player p, Session ses) {
        Location l = p.getLocation();
        // dir is the horizontal unit vector the player faces, and right is that vector turned a
        // quarter to the player's right; e.g. yaw 0 gives dir (0,0,1) and right (-1,0,0).
        Vector dir = new Vector(-Math.sin(Math.toRadians(l.getYaw())), 0,
                Math.cos(Math.toRadians(l.getYaw())));
        Vector right = new Vector(-dir.getZ(), 0, dir.getX());
        // hidden is checked before front, so hiding wins over an attack pose.
        if (ses.hiddenTicks > 0) {
            // hidden: park the anchor below the world instead of despawning it.
            Location out = l.clone();
            // parks the anchor 40 blocks below the world's minimum height, so the tracker and
            // session stay alive while out of view.
            out.setY(l.getWorld().getMinHeight() - 40);
            return out;
        }

        Location out;
        if (ses.frontTicks > 0) {
            // attacking: in front of the player.
            out = l.clone().add(dir.multiply(1.3)).add(0, 0.1, 0);
        } else {
            // idle: behind the player's shoulder, bobbing gently.
            out = l.clone().add(dir.clone().multiply(-0.75)).add(right.multiply(-0.55))
                    .add(0, 0.2 + 0.06 * Math.sin(tickCount / 8.0), 0);
        }
        // yaw follows the player and pitch is flattened so the model stays upright.
        out.setYaw(l.getYaw());
        out.setPitch(0);
        return out;
    }

    void tick() {
        tickCount++;
        Iterator<Map.Entry<UUID, Session>> it = sessions.entrySet().iterator();
        while (it.hasNext()) {
            var en = it.next();
            Player p = Bukkit.getPlayer(en.getKey());
            Session s = en.getValue();
            // sessions whose player is gone or invalid, whose anchor was removed, or whose anchor
            // sits in another world are torn down in place, using the iterator's remove while the
            // map is being walked.
            if (p == null || !p.isValid() || !s.anchor.isValid() || s.anchor.getWorld() != p.getWorld()) {
                try { if (s.tracker != null) s.tracker.close(); } catch (Exception ignored) {}
                s.anchor.remove();
                it.remove();
                continue;
            }
            // the countdowns drop before the position is computed, so standForward(p, 10) keeps
            // the stand in front for nine tick() calls.
            if (s.frontTicks > 0) s.frontTicks--;
            if (s.hiddenTicks > 0) s.hiddenTicks--;
            s.anchor.teleport(anchorLocation(p, s));
        }

        // every fifth call, players with a stand who hold the disc in the main hand get the hud on
        // their action bar.
        if (tickCount % 5 == 0) {
            for (Player p : Bukkit.getOnlinePlayers()) {
                if (standOf(p) != null && isItem(p.getInventory().getItemInMainHand(), "disc"))
                    p.sendActionBar(hud(p));
            }
        }
    }

    // ================================================================ abilities

    public void use(Player p, Slot slot) {
        String s = standOf(p);
        StandKit kit = s == null ? null : kits.get(s);
        if (kit == null) return;
        if (!isSummoned(p)) {
            p.sendActionBar(Component.text("Summon your stand first (Q with the disc).", NamedTextColor.GRAY));
            return;
        }
        // no abilities while frozen in stopped time or untargetable.
        if (timeStop.isFrozen(p) || isUntargetable(p)) return;

        // higher slots require a minimum stand level.
        int need = switch (slot) {
            case SKILL2 -> cfg(s).getInt("skill2.level", 2);
            case ULTIMATE -> cfg(s).getInt("ultimate.level", 3);
            default -> 1;
        };
        if (levelOf(p) < need) {
            p.sendActionBar(Component.text("Needs stand level " + need + " (/stand levelup)", NamedTextColor.RED));
            return;
        }
        kit.use(p, slot);
    }

    public boolean ready(Player p, String key) {
        return remaining(p, key) <= 0;
    }

    /**
     * seconds left, or 0 when no entry exists or it has expired; e.g. an expiry 2500 ms from now
     * gives 2.5.
     */
    public double remaining(Player p, String key) {
        Long until = cooldowns.getOrDefault(p.getUniqueId(), Map.of()).get(key);
        return until == null ? 0 : Math.max(0, (until - System.currentTimeMillis()) / 1000.0);
    }

    public void cooldown(Player p, String key, double seconds) {
        // the global multiplier scales every cooldown; e.g. 10 s with a multiplier of 0.5 stores
        // now + 5000 ms, and any earlier expiry for the key is replaced.
        seconds *= plugin.getConfig().getDouble("power.cooldown-multiplier", 1.0);
        cooldowns.computeIfAbsent(p.getUniqueId(), k -> new HashMap<>())
                .put(key, System.currentTimeMillis() + (long) (seconds * 1000));
    }

    public boolean isStandUser(Entity e) {
        return e instanceof Player p && standOf(p) != null;
    }

    /** stand-vs-stand rules apply against stand users, and for testers against non-player targets. */
    public boolean standRules(Player attacker, Entity target) {
        return isStandUser(target)
                || (attacker != null && testers.contains(attacker.getUniqueId()) && !(target instanceof Player));
    }

    /** returns whether test mode is now on. */
    public boolean toggleTestMode(Player p) {
        // remove reports whether the player was a tester, which decides whether to switch off or
        // on.
        if (testers.remove(p.getUniqueId())) return false;
        testers.add(p.getUniqueId());
        return true;
    }

    // ================================================================ damage

    /**
     * single entry point for stand damage: grants xp, applies a pending bonus and the
     * target-type multiplier, then deals the damage.
     */
    public void hit(Player attacker, LivingEntity target, double base) {
        // blocked player targets return before addXp, so a hit that can't land earns no xp.
        if (target instanceof Player tp && (isUntargetable(tp) || !plugin.pvp().canFight(attacker, tp)))
            return;

        // xp comes from the base alone, before the bonus and multiplier; e.g. base 5 on a mob with
        // the default rate gives 5 xp.
        addXp(attacker, base * plugin.getConfig().getDouble(
                target instanceof Player ? "xp.per-damage-vs-players" : "xp.per-damage-vs-mobs", 1.0));

        var c = plugin.getConfig();
        // a pending bonus is added to the base before the multiplier.
        double[] extra = bonus.remove(attacker.getUniqueId());
        if (extra != null && System.currentTimeMillis() <= extra[1]) base += extra[0];
        double mult = standRules(attacker, target)
                ? c.getDouble("power.vs-stand-users", 1.0)
                : (target instanceof Player
                ? c.getDouble("power.vs-players-without-stand", 3.0)
                : c.getDouble("power.vs-mobs", 4.0));
        // clearing the no-damage ticks lets rapid successive stand hits each register.
        target.setNoDamageTicks(0);
        damageRaw(attacker, target, base * mult);
    }

    /** deals the damage as a sonic boom under stand rules, otherwise as a player attack. */
    public void damageRaw(Player attacker, LivingEntity target, double amount) {
        // onDeath relies on the sonic boom type to tell stand kills apart for its custom death
        // message.
        DamageType type = standRules(attacker, target) ? DamageType.SONIC_BOOM : DamageType.PLAYER_ATTACK;
        DamageSource.Builder src = DamageSource.builder(type);
        // a null attacker leaves the source without a causing or direct entity.
        if (attacker != null) src.withCausingEntity(attacker).withDirectEntity(attacker);
        target.damage(amount, src.build());
    }

    // ================================================================ xp & levels

    public double xpOf(Player p) {
        return p.getPersistentDataContainer().getOrDefault(kXp, PersistentDataType.DOUBLE, 0d);
    }

    /**
     * level 2 reads "levels.level-2-xp" (default 300) and any other level reads
     * "levels.level-3-xp" (default 1000); addXp compares these against total xp, which is never
     * reset on level up.
     */
    public double xpFor(int level) {
        return plugin.getConfig().getDouble(
                level == 2 ? "levels.level-2-xp" : "levels.level-3-xp",
                level == 2 ? 300 : 1000);
    }

    public void clearCooldowns(Player p) {
        cooldowns.remove(p.getUniqueId());
    }

    /** levels up automatically as xp thresholds are reached, up to level 3. */
    public void addXp(Player p, double amount) {
        // returns without effect for a null player, no stand, level 3 or higher, or a non-positive
        // amount.
        if (p == null || standOf(p) == null || levelOf(p) >= 3 || amount <= 0) return;
        double xp = xpOf(p) + amount;
        p.getPersistentDataContainer().set(kXp, PersistentDataType.DOUBLE, xp);
        // the loop allows several levels in one call; e.g. level 1 at 0 xp gaining 1200 passes 300
        // then 1000 and ends at level 3 with two titles.
        while (levelOf(p) < 3 && xp >= xpFor(levelOf(p) + 1)) {
            int lvl = levelOf(p) + 1;
            setLevel(p, lvl);
            sound(p.getLocation(), "summon");
            p.getWorld().spawnParticle(Particle.FLASH, p.getLocation().add(0, 1, 0),
                    1, 0, 0, 0, 0, Color.WHITE);
            p.showTitle(Title.title(
                    Component.text(displayName(standOf(p)) + " — Level " + lvl, NamedTextColor.GOLD, TextDecoration.BOLD),
                    Component.text(lvl == 2 ? "Skill 2 unlocked (F)" : "Ultimate unlocked (Sneak + F)",
                            NamedTextColor.YELLOW),
                    Title.Times.times(Duration.ofMillis(200), Duration.ofSeconds(3), Duration.ofMillis(600))));
        }
    }

    /** kills made while the stand is summoned grant xp. */
    @EventHandler
    public void onKillXp(EntityDeathEvent e) {
        Player k = e.getEntity().getKiller();
        // only killers who have a stand and have it summoned earn kill xp.
        if (k == null || standOf(k) == null || !isSummoned(k)) return;
        // defaults are 60 xp per player kill and 8 per mob kill; addXp still applies its own
        // checks.
        addXp(k, plugin.getConfig().getDouble(
                e.getEntity() instanceof Player ? "xp.player-kill" : "xp.mob-kill",
                e.getEntity() instanceof Player ? 60 : 8));
    }

    public boolean isUntargetable(Player p) {
        Long u = untargetable.get(p.getUniqueId());
        // expired entries stay in the map and simply compare false.
        return u != null && System.currentTimeMillis() < u;
    }

    public void setUntargetable(Player p, int ticks) {
        // ticks become milliseconds at 50 ms each, e.g. 40 ticks = 2000 ms; any earlier window is
        // overwritten, even a longer one.
        untargetable.put(p.getUniqueId(), System.currentTimeMillis() + ticks * 50L);
    }

    /** multiplies incoming damage for the given number of ticks. */
    public void setVulnerable(Player p, double multiplier, int ticks) {
        // stored as {multiplier, expiry in ms}; a new call replaces the previous window.
        vulnerable.put(p.getUniqueId(), new double[]{multiplier, System.currentTimeMillis() + ticks * 50L});
    }

    /** adds extra damage to the next hit landed within the given number of ticks. */
    public void bonusNextHit(Player p, double extra, int ticks) {
        // stored as {amount, expiry in ms}; hit consumes it on the attacker's next stand hit.
        bonus.put(p.getUniqueId(), new double[]{extra, System.currentTimeMillis() + ticks * 50L});
    }

    public void hideStand(Player p, int ticks) {
        Session s = sessions.get(p.getUniqueId());
        // max so a shorter hide never ends an active longer one.
        if (s != null) s.hiddenTicks = Math.max(s.hiddenTicks, ticks);
    }

    public Abilities abilities() { return abilities; }

    /**
     * LOW priority makes this run before normal-priority listeners; untargetable cancels every
     * damage cause, and an active vulnerable window scales the rest, e.g. 8 × 1.5 = 12.
     */
    @EventHandler(priority = EventPriority.LOW, ignoreCancelled = true)
    public void onAnyDamage(EntityDamageEvent e) {
        if (!(e.getEntity() instanceof Player p)) return;
        if (isUntargetable(p)) { e.setCancelled(true); return; }
        double[] v = vulnerable.get(p.getUniqueId());
        if (v != null && System.currentTimeMillis() < v[1]) e.setDamage(e.getDamage() * v[0]);
    }

    @EventHandler(ignoreCancelled = true)
    public void onGhostAttack(EntityDamageByEntityEvent e) {
        // an untargetable player's entity attacks are cancelled outright.
        if (e.getDamager() instanceof Player p && isUntargetable(p)) e.setCancelled(true);
    }

    @EventHandler(ignoreCancelled = true)
    public void onMobTarget(EntityTargetLivingEntityEvent e) {
        // mobs can't pick an untargetable player as a target.
        if (e.getTarget() instanceof Player p && isUntargetable(p)) e.setCancelled(true);
    }

    /** true (after messaging) if the ability is still cooling down. */
    public boolean onCooldown(Player p, String key, String label) {
        double r = remaining(p, key);
        if (r <= 0) return false;
        // e.g. 2.345 s left shows as "<label> — 2.3s".
        p.sendActionBar(Component.text(label + " — " + String.format("%.1fs", r), NamedTextColor.RED));
        return true;
    }

    private Component hud(Player p) {
        String s = standOf(p);
        StandKit kit = kits.get(s);
        // not summoned shows only the summon prompt; hud is only reached from tick() for players
        // with a stand.
        if (!isSummoned(p)) return Component.text("[Q] Summon " + displayName(s), NamedTextColor.GRAY);
        // a stored stand with no kit has no abilities to show.
        if (kit == null) return Component.empty();
        Component c = Component.empty();
        // the key labels line up by index with Slot.values(): BASIC, SKILL, SKILL2, ULTIMATE.
        String[] keys = {"RMB", "Sh+RMB", "F", "Sh+F"};
        Slot[] slots = Slot.values();
        for (int i = 0; i < slots.length; i++) {
            String key = kit.cooldownKey(p, slots[i]);
            double r = remaining(p, key);
            int need = slots[i] == Slot.SKILL2 ? cfg(s).getInt("skill2.level", 2)
                    : slots[i] == Slot.ULTIMATE ? cfg(s).getInt("ultimate.level", 3) : 1;
            // locked slots show dark grey "LvN", cooling slots show red seconds rounded up (2.3
            // becomes "3s"), and ready slots show a green check.
            NamedTextColor col = levelOf(p) < need ? NamedTextColor.DARK_GRAY
                    : r > 0 ? NamedTextColor.RED : NamedTextColor.GREEN;
            String state = levelOf(p) < need ? "Lv" + need
                    : r > 0 ? String.format("%.0fs", Math.ceil(r)) : "✔";
            if (i > 0) c = c.append(Component.text("  |  ", NamedTextColor.DARK_GRAY));
            c = c.append(Component.text("[" + keys[i] + "] ", NamedTextColor.GRAY))
                    .append(Component.text(kit.label(p, slots[i]) + " " + state, col));
        }
        return c;
    }

    /** buys the next stand level with vanilla xp levels. */
    public void levelUp(Player p) {
        if (standOf(p) == null) { p.sendMessage(Component.text("You don't have a stand.", NamedTextColor.RED)); return; }
        int lvl = levelOf(p);
        if (lvl >= 3) { p.sendMessage(Component.text("Your stand can't level up any further.", NamedTextColor.GOLD)); return; }
        // costs 30 vanilla levels for 1→2 and 60 for 2→3 by default; stored stand xp is left
        // unchanged.
        int cost = plugin.getConfig().getInt(lvl == 1 ? "levels.level-2-cost" : "levels.level-3-cost", lvl == 1 ? 30 : 60);
        if (p.getLevel() < cost) {
            p.sendMessage(Component.text("You need " + cost + " XP levels to reach level " + (lvl + 1) + ".", NamedTextColor.RED));
            return;
        }
        p.setLevel(p.getLevel() - cost);
        setLevel(p, lvl + 1);
        sound(p.getLocation(), "summon");
        p.getWorld().spawnParticle(Particle.FLASH, p.getLocation().add(0, 1, 0), 1, 0, 0, 0, 0, Color.WHITE);
        p.sendMessage(Component.text(displayName(standOf(p)) + " reached level " + (lvl + 1) + "!", NamedTextColor.GOLD));
    }

    public Component describe(Player p) {
        String s = standOf(p);
        if (s == null) return Component.text("You don't have a stand. Use a Stand Arrow, or see /stand guide.", NamedTextColor.GRAY);
        int lvl = levelOf(p);
        // e.g. level 1 with 150 xp shows "150 / 300 XP to level 2" at the default threshold.
        String prog = lvl >= 3 ? "max level"
                : String.format("%.0f / %.0f XP to level %d", xpOf(p), xpFor(lvl + 1), lvl + 1);
        return Component.text("Stand: " + displayName(s) + "  (level " + lvl + "/3, " + prog + ")\n", NamedTextColor.GOLD)
                .append(Component.text("PvP: " + (plugin.pvp().pvpOn(p) ? "ON" : "OFF")
                        + "   Duels: " + plugin.pvp().wins(p) + " won, " + plugin.pvp().losses(p) + " lost\n", NamedTextColor.GRAY))
                .append(Component.text("Open /stand guide for controls and every stand's abilities.", NamedTextColor.YELLOW));
    }

    // ================================================================ misc

    public Collection<StandKit> kits() { return kits.values(); }

    public void sound(Location at, String key) {
        var c = plugin.getConfig();
        // "sounds.<key>" holds a sound id string; a missing or blank value plays nothing.
        String id = c.getString("sounds." + key);
        if (id == null || id.isBlank()) return;
        // volume comes from "sounds.volume" (default 3.0) and pitch is fixed at 1.
        at.getWorld().playSound(at, id, SoundCategory.PLAYERS,
                (float) c.getDouble("sounds.volume", 3.0), 1f);
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent e) { unsummon(e.getPlayer(), false); }

    @EventHandler
    public void onDeath(PlayerDeathEvent e) {
        var src = e.getDamageSource();
        // only sonic-boom deaths caused by a player who has a stand get the stand death message,
        // matching what damageRaw deals under stand rules.
        if (src.getDamageType() == DamageType.SONIC_BOOM
                && src.getCausingEntity() instanceof Player killer && standOf(killer) != null) {
            e.deathMessage(Component.text(
                    e.getPlayer().getName() + " was defeated by " + killer.getName() + "'s 「"
                            + displayName(standOf(killer)) + "」", NamedTextColor.GOLD));
        }
        unsummon(e.getPlayer(), true);
        e.getDrops().removeIf(it -> isItem(it, "disc")); // the stand persists on the player; the disc is re-given on respawn
    }

    @EventHandler
    public void onChangedWorld(PlayerChangedWorldEvent e) { unsummon(e.getPlayer(), false); }

    @EventHandler
    public void onRespawnGiveDisc(PlayerRespawnEvent e) {
        // deferred to the next server tick, so the disc is added after the respawn event has
        // finished.
        Bukkit.getScheduler().runTask(plugin, () -> {
            if (standOf(e.getPlayer()) != null) giveDisc(e.getPlayer());
        });
    }
}

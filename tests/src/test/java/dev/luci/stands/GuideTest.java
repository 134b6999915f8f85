/*
 * Checks the Stand Guide chest that /stand guide opens: its layout, and the lore on each card with
 * cooldowns scaled by config. It also checks that every click and drag is blocked while the guide
 * is open, and tests the PvP toggle card, equipping by admin shift-click, and the timed hint sent
 * after joining. Events are fired straight into the plug-in manager, to see whether the guide's
 * listener cancels them.
 */
package dev.luci.stands;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.inventory.Inventory;
import org.junit.jupiter.api.Test;

import standin.StandIn;

class GuideTest extends ServerHarness {

    static Inventory top(Player p) { return p.getOpenInventory().getTopInventory(); }

    static List<String> lore(Player p, int slot) {
        return top(p).getItem(slot).getItemMeta().lore().stream().map(StandIn::plain).toList();
    }

    /**
     * Returns the event after every listener has seen it, so a test can read isCancelled.
     */
    static <E extends Event> E fire(E e) { Bukkit.getPluginManager().callEvent(e); return e; }

    @Test
    void opensCardsWithScaledCooldowns() {
        // With the multiplier at 0.5, every cooldown shown on the cards is halved.
        plugin.getConfig().set("power.cooldown-multiplier", 0.5);
        Player p = act.join("Alex");
        stands().setStand(p, "starplatinum");
        act.command("Alex", "/stand guide");
        Inventory inv = top(p);
        assertEquals(54, inv.getSize());
        assertEquals("Stand Guide", StandIn.plain(inv.title()));
        // Slots 2, 4 and 6 of the top row hold the info, progress and PvP cards. Stand cards start
        // at slot 18, one per kit in kits() order, and the slot after the last card is empty.
        assertEquals(List.of(Material.BOOK, Material.EXPERIENCE_BOTTLE, Material.DIAMOND_SWORD),
                List.of(inv.getItem(2).getType(), inv.getItem(4).getType(), inv.getItem(6).getType()));
        assertTrue(lore(p, 4).containsAll(List.of("Star Platinum — level 1 / 3", "0 / 300 XP to level 2")));
        int slot = 18;
        for (StandKit k : stands().kits())
            assertEquals(stands().displayName(k.id()), StandIn.plain(inv.getItem(slot++).getItemMeta().displayName()));
        assertNull(inv.getItem(slot));
        // The World: 8, 10, 12 and 60 seconds, halved
        List<String> world = lore(p, 18);
        // The even lore lines hold the four controls, and the F and Sneak + F lines also carry
        // their unlock level.
        assertEquals(List.of("Right-click  (4s)", "Sneak + Right-click  (5s)", "F  (6s, Lv2)", "Sneak + F  (30s, Lv3)"),
                List.of(world.get(2), world.get(4), world.get(6), world.get(8)));
        assertFalse(world.contains("This is your stand"));
        // Slot 19 is Star Platinum, the player's own stand; the line about admin equipping is
        // missing for a non-op.
        assertTrue(lore(p, 19).contains("This is your stand"));
        assertFalse(lore(p, 19).contains("Admin: shift-click to equip at level 3"));
    }

    @Test
    void clicksAreCancelledPvpTogglesAndAdminsEquip() {
        Player p = act.join("Alex");
        act.command("Alex", "/stand guide");
        // Any click inside the guide is cancelled, and so is a drag.
        assertTrue(fire(new InventoryClickEvent(top(p), top(p), 0, false, p)).isCancelled());
        assertTrue(fire(new InventoryDragEvent(top(p))).isCancelled());
        // slot 6 of the player's own inventory below is not the PvP card
        assertTrue(fire(new InventoryClickEvent(top(p), p.getInventory(), 6, false, p)).isCancelled());
        // PvP is still off: the cancelled click on slot 6 of the player's own inventory did not
        // reach the PvP card.
        assertFalse(plugin.pvp().pvpOn(p));
        act.click("Alex", 6, false);
        assertTrue(plugin.pvp().pvpOn(p));
        assertTrue(saw(p, "chat: Stand PvP is now ON."));
        assertEquals("Your PvP: ON  (click to toggle)", lore(p, 6).get(0));
        // A shift-click by a non-op equips nothing. After op, a plain click is not enough, and
        // only a shift-click equips, at level 3. Equipping closes the guide, leaving the player's
        // own inventory as the view's top.
        act.click("Alex", 19, true);
        assertNull(stands().standOf(p));
        act.op("Alex");
        act.command("Alex", "/stand guide");
        act.click("Alex", 19, false);
        assertNull(stands().standOf(p));
        act.click("Alex", 19, true);
        assertEquals("starplatinum", stands().standOf(p));
        assertEquals(3, stands().levelOf(p));
        assertTrue(saw(p, "chat: Equipped Star Platinum (level 3)."));
        assertSame(p.getInventory(), top(p));
        // clicks outside the guide are left alone
        assertFalse(fire(new InventoryClickEvent(top(p), top(p), 0, false, p)).isCancelled());
    }

    @Test
    void hintsTheGuideOnJoin() {
        Player p = act.join("Alex");
        // The hint waits exactly 60 ticks after joining: at 59 ticks it has not been sent, and one
        // tick later it has.
        act.tick(59);
        assertFalse(saw(p, "/stand guide"));
        act.tick(1);
        assertTrue(saw(p, "chat: Stands: /stand guide shows the controls and every stand's abilities."));
    }
}

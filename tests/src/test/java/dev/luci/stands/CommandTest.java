/*
 * Drives the /stand command and the disc's key bindings through simulated players. It checks the
 * plug-in's answers in chat, in stand state, in cooldowns and in tab lists. Non-op players stand
 * for ordinary users, and act.op marks who may use the admin subcommands.
 */
package dev.luci.stands;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

/** The disc controls and /stand. */
class CommandTest extends ServerHarness {

    @Test
    void discControlsReachTheirSlots() {
        Player bob = act.join("Bob");
        stands().setStand(bob, "theworld");
        // Bob has a stand but has not summoned it yet, so right-click only warns him; dropping the
        // disc is what summons it.
        act.rclick("Bob");
        assertTrue(saw(bob, "Summon your stand first"));
        act.drop("Bob");
        assertTrue(stands().isSummoned(bob));
        // F at level 1 is refused, and the zero remaining cooldown shows that a refused move
        // starts no cooldown.
        act.swap("Bob");
        assertTrue(saw(bob, "Needs stand level 2"));
        assertEquals(0, stands().remaining(bob, "theworld.skill2"));

        // user gives a level 3 stand that is already summoned, so each binding can be told apart
        // by the cooldown it starts: right-click starts BASIC, F starts SKILL2, sneak with
        // right-click starts SKILL, and sneak with F starts ULTIMATE, because the earlier sneak is
        // still held.
        Player p = user("Alex", "theworld", 3);
        assertTrue(stands().isSummoned(p));
        act.rclick("Alex");
        assertTrue(stands().remaining(p, "theworld.basic") > 0);
        act.swap("Alex");
        assertTrue(stands().remaining(p, "theworld.skill2") > 0);
        act.sneak("Alex");
        act.rclick("Alex");
        assertTrue(stands().remaining(p, "theworld.skill") > 0);
        act.swap("Alex");
        assertTrue(stands().remaining(p, "theworld.ultimate") > 0);
        // F normally swaps the items in the two hands; the disc still being in the main hand shows
        // the key was taken for the ability.
        assertTrue(stands().isItem(p.getInventory().getItemInMainHand(), "disc"));
    }

    @Test
    void subcommandsDoTheirJob() {
        Player p = act.join("Alex"), bob = act.join("Bob");
        act.op("Alex");
        act.command("Alex", "/stand set theworld");
        assertEquals("theworld", stands().standOf(p));
        assertTrue(saw(p, "Alex now has The World."));
        act.command("Alex", "/stand");
        assertTrue(saw(p, "Stand: The World  (level 1/3, 0 / 300 XP to level 2)"));
        act.command("Alex", "/stand guide");
        assertTrue(saw(p, "inventory: Stand Guide"));

        // Clearing the disc's slot checks that /stand disc hands out a new disc.
        p.getInventory().setItem(slotOf(p, "disc"), null);
        act.command("Alex", "/stand disc");
        assertTrue(slotOf(p, "disc") >= 0);

        // Level 2 costs 30 vanilla levels: 40 − 30 leaves 10, which is short of the 60 that level
        // 3 asks for.
        act.xp("Alex", 40);
        act.command("Alex", "/stand levelup");
        assertEquals(2, stands().levelOf(p));
        assertEquals(10, p.getLevel());
        act.command("Alex", "/stand levelup");
        assertTrue(saw(p, "You need 60 XP levels to reach level 3."));
        assertEquals(2, stands().levelOf(p));

        act.command("Alex", "/stand duel Bob");
        assertTrue(saw(p, "You challenged Bob to a stand duel."));
        assertTrue(saw(bob, "Alex challenges you to a stand duel."));

        // Naming a player applies set and remove to that player. An unknown stand id leaves Bob's
        // stand unchanged, and so do Bob's own set and remove without permission. Removing a stand
        // also takes its disc out of the inventory.
        act.command("Alex", "/stand set starplatinum Bob");
        assertEquals("starplatinum", stands().standOf(bob));
        act.command("Alex", "/stand set nosuch Bob");
        assertTrue(saw(p, "Unknown stand: nosuch."));
        assertEquals("starplatinum", stands().standOf(bob));
        act.command("Bob", "/stand set theworld");
        assertTrue(saw(bob, "You don't have permission to do that."));
        assertEquals("starplatinum", stands().standOf(bob));
        act.command("Bob", "/stand remove");
        assertEquals("starplatinum", stands().standOf(bob));
        act.command("Alex", "/stand remove Bob");
        assertNull(stands().standOf(bob));
        assertEquals(-1, slotOf(bob, "disc"));
        act.command("Alex", "/stand remove");
        assertNull(stands().standOf(p));

        // Test mode is a toggle: the first /stand test puts the zombie under stand rules, and the
        // second takes it out again.
        var zombie = act.spawn("ZOMBIE", 3, 64, 3);
        act.command("Alex", "/stand test");
        assertTrue(saw(p, "Test mode is now ON"));
        assertTrue(stands().standRules(p, zombie));
        act.command("Alex", "/stand test");
        assertFalse(stands().standRules(p, zombie));
    }

    @Test
    void tabCompletes() {
        act.join("Alex");
        act.join("Bob");
        act.op("Alex");
        // Ops see all seven subcommands, others only the first four. Prefix matching ignores case,
        // so SE gives set.
        assertEquals(List.of("guide", "disc", "levelup", "duel", "set", "remove", "test"), act.tab("Alex", "/stand "));
        assertEquals(List.of("guide", "disc", "levelup", "duel"), act.tab("Bob", "/stand "));
        assertEquals(List.of("set"), act.tab("Alex", "/stand SE"));
        // Stand ids come in the plug-in's own order, filtered by prefix. The player argument lists
        // online names, including the sender's own for remove. guide takes no argument, so nothing
        // is offered after it.
        assertEquals(List.of("theworld", "theemperor", "thehand"), act.tab("Alex", "/stand set the"));
        assertEquals(List.of("Bob"), act.tab("Alex", "/stand duel b"));
        assertEquals(List.of("Alex", "Bob"), act.tab("Alex", "/stand remove "));
        assertEquals(List.of("Alex"), act.tab("Alex", "/stand set theworld A"));
        assertEquals(List.of(), act.tab("Alex", "/stand guide "));
    }
}

/*
 * Checks when players may hurt each other with stand moves. A player may hit another only when
 * both have the PvP switch on or the two are in a running duel. It also checks how a duel runs
 * from challenge to end. A duel starts when both players have sent /stand duel at each other.
 * After a countdown it allows only those two to fight, and it ends on a blow that would kill or
 * when one of them quits. The winner's xp and the win and loss counts are checked after each
 * ending.
 */
package dev.luci.stands;

import static dev.luci.stands.StandManager.Slot.BASIC;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bukkit.entity.Player;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The PvP switch, who may fight whom, and duels. */
class PvpTest extends ServerHarness {

    /**
     * A multiplier of 0 lets each test use BASIC several times in a row without a cooldown
     * refusing it.
     */
    @BeforeEach
    void noCooldowns() { plugin.getConfig().set("power.cooldown-multiplier", 0); }

    /** Alex, The Hand, punches Bea, standing in front of him. */
    Player[] pair(int level) {
        // Alex gets The Hand at the requested level and Bea The World at level 1. Bea is then
        // moved to z 2.5, inside Alex's reach.
        Player a = user("Alex", "thehand", level), b = user("Bea", "theworld", 1);
        act.tp("Bea", 0.5, 64, 2.5);
        return new Player[]{a, b};
    }

    @Test
    void standMovesNeedPvpOnBothSides() {
        Player[] ab = pair(3);
        Player a = ab[0], b = ab[1];
        stands().use(a, BASIC);
        // Both switches start off, so the first punch leaves Bea at full health.
        assertEquals(20, b.getHealth());
        assertTrue(plugin.pvp().togglePvp(a));
        stands().use(a, BASIC);
        assertEquals(20, b.getHealth());
        // Only Alex's switch is on, so Bea cannot hit Alex either. Both sides must be on.
        assertFalse(plugin.pvp().canFight(b, a));
        assertTrue(plugin.pvp().togglePvp(b));
        stands().use(a, BASIC);
        // The health goes from 20 to 14, so a level-3 BASIC deals 6 once both switches are on.
        assertEquals(14, b.getHealth(), 1e-9);
        assertTrue(plugin.pvp().canFight(b, a));
    }

    @Test
    void duelFromChallengeToKillingBlowAndQuit() {
        // 25 damage is more than Bea's 20 health, so this hit would kill. With 0 xp per damage,
        // Alex's xp after the duel is exactly the duel-win award.
        plugin.getConfig().set("stands.thehand.basic.damage", 25);
        plugin.getConfig().set("xp.per-damage-vs-players", 0);
        plugin.getConfig().set("xp.duel-win", 42);
        Player[] ab = pair(1);
        Player a = ab[0], b = ab[1], c = user("Cid", "theworld", 1);
        var pvp = plugin.pvp();
        act.command("Alex", "/stand duel Bea");
        assertTrue(saw(b, "Alex challenges you to a stand duel"));
        assertFalse(pvp.canFight(a, b));
        act.command("Bea", "/stand duel Alex");
        // no fighting during the countdown, even with both switches on
        pvp.togglePvp(a);
        pvp.togglePvp(b);
        act.tick(30);
        stands().use(a, BASIC);
        assertEquals(20, b.getHealth());
        assertFalse(pvp.canFight(a, b) || pvp.canFight(b, a) || saw(b, "DEFEAT"));
        pvp.togglePvp(a);
        pvp.togglePvp(b);
        // After 30 + 31 = 61 ticks the countdown is over and FIGHT! has been shown.
        act.tick(31);
        assertTrue(saw(b, "FIGHT!"));
        assertTrue(pvp.canFight(a, b) && pvp.canFight(b, a));
        // a duel lets only the two fight each other
        assertFalse(pvp.canFight(a, c) || pvp.canFight(c, b));
        // the killing blow ends the duel instead
        stands().use(a, BASIC);
        assertFalse(b.isDead());
        assertEquals(20, b.getHealth());
        assertEquals(1, pvp.wins(a));
        assertEquals(1, pvp.losses(b));
        assertEquals(0, pvp.wins(b) + pvp.losses(a));
        assertEquals(42, stands().xpOf(a), 1e-9);
        assertTrue(saw(a, "VICTORY") && saw(b, "DEFEAT"));
        assertFalse(pvp.canFight(a, b));
        // a duelist who quits loses
        act.command("Bea", "/stand duel Alex");
        act.command("Alex", "/stand duel Bea");
        act.tick(61);
        act.quit("Alex");
        assertEquals(1, pvp.wins(b));
        assertEquals(1, pvp.losses(a));
        assertEquals(42, stands().xpOf(b), 1e-9);
    }
}

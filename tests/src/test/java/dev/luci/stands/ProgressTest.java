/*
 * Checks how stand hits are scaled by target, and how they earn stand XP and levels. It also
 * checks how vanilla XP levels pay for level-ups, and what a stand kill does to the death message
 * and to drops. Fighters have PvP turned on. hit() calls the stand hit directly and returns the
 * health the target lost, so each multiplier reads as a plain number against a base damage.
 */
package dev.luci.stands;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Mob;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

class ProgressTest extends ServerHarness {

    /** a mob standing still in front of spawn. */
    LivingEntity target() {
        Mob m = (Mob) act.spawn("ZOMBIE", 0.5, 64, 3.5);
        m.setAI(false);
        return m;
    }

    Player fighter(String name, String stand) {
        // Without a stand the player just joins; with one, user gives it at level 1. Either way
        // PvP is toggled on, since it starts off.
        Player p = stand == null ? act.join(name) : user(name, stand, 1);
        plugin.pvp().togglePvp(p);
        return p;
    }

    /** the damage a stand hit of the given base deals. */
    double hit(Player by, LivingEntity t, double base) {
        double before = t.getHealth();
        stands().hit(by, t, base);
        return before - t.getHealth();
    }

    @Test
    void standHitsFollowTargetRules() {
        Player alex = fighter("Alex", "starplatinum");
        LivingEntity zombie = target();
        // Star Finger (sneak + right-click): 6 against a mob, times 4
        act.sneak("Alex");
        act.rclick("Alex");
        act.unsneak("Alex");
        // Star Finger's 6 times 4 against a mob is 24, more than the zombie's 20, hence 0 hp.
        assertTrue(server.log().contains("[world] Zombie#" + zombie.getEntityId() + " took 24 damage from Alex (0 hp)"));

        Player bob = fighter("Bob", null);
        Player cara = fighter("Cara", "theworld");
        Player dan = act.join("Dan"); // PvP off
        zombie = target();
        // Base 2 deals 6 (times 3) to a player without a stand and 2 (times 1) to a stand user. A
        // player with PvP off takes nothing.
        assertEquals(6, hit(alex, bob, 2));
        assertEquals(2, hit(alex, cara, 2));
        assertEquals(0, hit(alex, dan, 2));
        // The bonus lasts for one hit only: 12, then the mob's usual 2 × 4 = 8.
        stands().bonusNextHit(alex, 1, 20);
        assertEquals(12, hit(alex, zombie, 2));
        assertEquals(8, hit(alex, zombie, 2));
        // An untargetable player takes nothing.
        stands().setUntargetable(bob, 20);
        assertEquals(0, hit(alex, bob, 2));

        // test mode is for admins; it puts mobs under stand rules, and toggles off again
        zombie = target();
        act.command("Alex", "/stand test");
        assertTrue(saw(alex, "You don't have permission"));
        // The command is refused, so the zombie still takes the mob's 8; in test mode it takes 2,
        // as a stand user would.
        assertEquals(8, hit(alex, zombie, 2));
        act.op("Alex");
        act.command("Alex", "/stand test");
        assertTrue(saw(alex, "Test mode is now ON"));
        assertEquals(2, hit(alex, zombie, 2));
        act.command("Alex", "/stand test");
        assertEquals(8, hit(alex, zombie, 2));
    }

    @Test
    void xpFromDamageAndKillsLevelsUp() {
        plugin.getConfig().set("xp.per-damage-vs-players", 0.5);
        Player alex = fighter("Alex", "theworld");
        Player bob = fighter("Bob", null);
        // Base 5 deals 20 to the zombie, which kills it.
        hit(alex, target(), 5); // 5 xp for the damage, 8 for the kill
        assertEquals(13, stands().xpOf(alex));
        hit(alex, bob, 2);
        stands().setUntargetable(bob, 20);
        hit(alex, bob, 2);
        // Bob's hit adds 1, which matches base 2 × 0.5 rather than the 6 dealt, and the
        // untargetable hit adds nothing: 13 + 1 = 14.
        assertEquals(14, stands().xpOf(alex));
        // kills count only while the stand is summoned
        act.drop("Alex");
        hit(alex, target(), 5);
        assertEquals(19, stands().xpOf(alex));
        act.drop("Alex");
        // 2000 XP for one kill passes both thresholds at once, and each level's title is still
        // sent.
        plugin.getConfig().set("xp.mob-kill", 2000);
        hit(alex, target(), 5);
        assertEquals(3, stands().levelOf(alex));
        assertTrue(saw(alex, "title: The World — Level 2 / Skill 2 unlocked (F)"));
        assertTrue(saw(alex, "title: The World — Level 3 / Ultimate unlocked (Sneak + F)"));
    }

    @Test
    void levelUpPaysVanillaLevels() {
        Player alex = user("Alex", "theworld", 1);
        // act.xp sets the level rather than adding to it: after setting 35, paying 30 leaves 5,
        // not 29 + 35 − 30 = 34.
        act.xp("Alex", 29);
        act.command("Alex", "/stand levelup");
        assertTrue(saw(alex, "You need 30 XP levels to reach level 2."));
        assertEquals(1, stands().levelOf(alex));
        act.xp("Alex", 35);
        act.command("Alex", "/stand levelup");
        assertEquals(2, stands().levelOf(alex));
        assertEquals(5, alex.getLevel());
        act.xp("Alex", 59);
        act.command("Alex", "/stand levelup");
        assertTrue(saw(alex, "You need 60 XP levels to reach level 3."));
        act.xp("Alex", 60);
        act.command("Alex", "/stand levelup");
        assertTrue(saw(alex, "The World reached level 3!"));
        // Paying 60 for level 3 leaves 0. At level 3 the command refuses, and the level stays.
        assertEquals(0, alex.getLevel());
        act.command("Alex", "/stand levelup");
        assertTrue(saw(alex, "can't level up any further"));
        assertEquals(3, stands().levelOf(alex));
    }

    @Test
    void standKillMessageAndDiscKept() {
        List<ItemStack> drops = new ArrayList<>();
        // A MONITOR listener sees the drops after the plug-in's own handlers have changed them.
        server.getPluginManager().registerEvents(new Listener() {
            @EventHandler(priority = EventPriority.MONITOR)
            public void on(PlayerDeathEvent e) { drops.addAll(e.getDrops()); }
        }, plugin);
        Player alex = fighter("Alex", "theworld");
        Player cara = fighter("Cara", "starplatinum");
        cara.getInventory().addItem(new ItemStack(org.bukkit.Material.STICK));
        // Base 20 against a stand user deals 20, Cara's full health.
        hit(alex, cara, 20);
        assertTrue(server.log().contains("[world] death: Cara was defeated by Alex's 「The World」"));
        assertEquals(80, stands().xpOf(alex)); // 20 for the damage, 60 for the kill
        // Only the stick drops: the disc is kept and given back one tick after respawn.
        assertEquals(1, drops.size());
        assertFalse(stands().isItem(drops.get(0), "disc"));

        act.respawn("Cara");
        act.tick(1);
        assertTrue(slotOf(cara, "disc") >= 0);
        // a plain melee kill keeps the usual message
        cara.setHealth(1);
        act.attack("Alex", "Cara");
        assertTrue(server.log().contains("[world] death: Cara died"));
    }
}

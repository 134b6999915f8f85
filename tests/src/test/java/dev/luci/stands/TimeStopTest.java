/*
 * Checks The World's ultimate. Stopping time freezes mobs, and players with PvP on, around the
 * caster. Hits on frozen targets are held and applied when time resumes, and a stand user's held
 * damage is capped. fighter and ultimate set up players and trigger the ability. The config values
 * set at the start of each test decide the timings and the cap that the test later checks against.
 */
package dev.luci.stands;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bukkit.entity.Mob;
import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffectType;
import org.junit.jupiter.api.Test;

class TimeStopTest extends ServerHarness {

    /** a player with PvP on, moved to x 3.5 or 6.5 along the spawn row. */
    Player fighter(String name, String stand, double x) {
        // A null stand gives a plain player without a stand. All other stands are summoned at
        // level 3. The toggle turns PvP on from its default off.
        Player p = stand == null ? act.join(name) : user(name, stand, 3);
        plugin.pvp().togglePvp(p);
        act.tp(name, x, 64, 0.5);
        return p;
    }

    /** sneak+F with the disc: the ultimate. */
    void ultimate(String name) {
        // Sneak then swap is sneak+F. Unsneaking afterwards keeps later moves from counting as
        // sneaking.
        act.sneak(name);
        act.swap(name);
        act.unsneak(name);
    }

    @Test
    void stopFreezesStoresDamageAndReleasesIt() {
        // The stop lasts 1 s, other time stoppers can move after 0.3 s, and a stand user takes at
        // most 2 held damage.
        plugin.getConfig().set("stands.theworld.ultimate.duration", 1.0);
        plugin.getConfig().set("time-stop.counter-after", 0.3);
        plugin.getConfig().set("time-stop.stored-damage-cap", 2.0);
        Player alex = user("Alex", "theworld", 3);
        plugin.pvp().togglePvp(alex);
        Player bob = fighter("Bob", null, 3.5);
        Player cara = fighter("Cara", "starplatinum", 6.5);
        Player eve = fighter("Eve", null, 0.5); // at the caster's x and z
        Mob zombie = (Mob) act.spawn("ZOMBIE", 0.5, 64, 9.5);
        Mob pig = (Mob) act.spawn("PIG", -3.5, 64, 0.5);
        // The pig's AI is off before the stop starts.
        pig.setAI(false);

        ultimate("Alex");
        assertTrue(saw(alex, "title: THE WORLD!"));
        assertTrue(saw(bob, "boss bar: TIME HAS STOPPED"));
        assertFalse(zombie.hasAI());
        assertTrue(bob.hasPotionEffect(PotionEffectType.BLINDNESS));
        // frozen players neither move nor hurt anyone
        act.tp("Bob", 3.5, 64, 5.5);
        // The teleport is refused, so Bob stays at z 0.5.
        assertEquals(0.5, bob.getLocation().getZ());
        // Bob's hit does nothing. The zombie later ends at 19 from Alex's single hit alone.
        act.attack("Bob", "" + zombie.getEntityId());
        // hits on the frozen are held: a mob's in full, a stand user's up to the cap
        act.attack("Alex", "" + zombie.getEntityId());
        for (int i = 0; i < 3; i++) {
            act.attack("Alex", "Bob");
            act.attack("Alex", "Cara");
        }
        act.attack("Alex", "Eve");
        // Held hits change no health until time resumes.
        assertEquals(20, zombie.getHealth());
        assertEquals(20, bob.getHealth());
        assertEquals(20, cara.getHealth());

        // a time stopper moves again after counter-after; the others stay frozen
        act.waitSeconds(0.5);
        assertTrue(saw(cara, "You can move in stopped time!"));
        act.tp("Cara", 6.5, 64, 3.5);
        assertEquals(3.5, cara.getLocation().getZ());
        act.tp("Bob", 3.5, 64, 5.5);
        assertEquals(0.5, bob.getLocation().getZ());
        assertFalse(saw(bob, "You can move in stopped time!"));

        // 0.5 + 0.7 = 1.2 s, past the duration, so time resumes.
        act.waitSeconds(0.7);
        assertTrue(saw(alex, "Time resumes."));
        assertTrue(saw(bob, "boss bar hidden: TIME HAS STOPPED"));
        // Alex's one hit lands on the zombie: 20 to 19. Bob has no stand and takes all three hits:
        // 20 to 17. Cara's three are capped at 2: 20 to 18.
        assertEquals(19, zombie.getHealth());
        assertEquals(17, bob.getHealth());
        assertEquals(18, cara.getHealth());
        assertTrue(zombie.hasAI());
        // Resuming time does not switch AI on for a mob that had it off before the stop.
        assertFalse(pig.hasAI());
        act.tp("Bob", 3.5, 64, 5.5);
        assertEquals(5.5, bob.getLocation().getZ());
        // a target with no direction from the caster takes its damage and only the lift
        assertEquals(19, eve.getHealth());
        act.tp("Eve", 0.5, 64, 5.5);
        act.tick(1);
        // Eve's x stays 0.5, so no sideways push was applied.
        assertEquals(0.5, eve.getLocation().getX());
        // right after the stop, the caster's hits on a stand user stay within the cap
        act.attack("Alex", "Cara");
        act.attack("Alex", "Bob");
        // Cara stays at 18 because the cap still holds right after the stop, while Bob takes the
        // full 1: 17 to 16.
        assertEquals(18, cara.getHealth());
        assertEquals(16, bob.getHealth());
    }

    @Test
    void secondStopRefusedAndQuitEndsTheStop() {
        // A 30 s duration keeps the stop running for the whole test until Alex quits.
        plugin.getConfig().set("stands.theworld.ultimate.duration", 30.0);
        user("Alex", "theworld", 3);
        Player cara = user("Cara", "starplatinum", 3); // PvP off: not frozen
        act.tp("Cara", 10.5, 64, 0.5);
        Mob zombie = (Mob) act.spawn("ZOMBIE", 0.5, 64, 9.5);

        ultimate("Alex");
        assertFalse(zombie.hasAI());
        // Cara's ultimate is refused because time is already stopped where she is.
        ultimate("Cara");
        assertTrue(saw(cara, "Time is already stopped here."));
        assertFalse(saw(cara, "title: STAR PLATINUM!"));

        act.quit("Alex");
        assertTrue(zombie.hasAI());
        assertTrue(saw(cara, "boss bar hidden: TIME HAS STOPPED"));
        // the refused ultimate took no cooldown: it works now
        ultimate("Cara");
        assertTrue(saw(cara, "title: STAR PLATINUM!"));
        assertFalse(zombie.hasAI());
    }
}

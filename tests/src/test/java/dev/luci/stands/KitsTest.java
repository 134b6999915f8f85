/*
 * Runs each move of four stands against zombies and pigs placed at known distances from a player
 * at spawn facing +z. Each test checks the health, position, velocity, facing and potion effects
 * that the moves leave behind. Config is changed before the player acts, to drop cooldowns or
 * shorten effects, and ticks or waited seconds let delayed hits land. Mob damage is set to the
 * base values, so every health change is a kit's own number.
 */
package dev.luci.stands;

import static dev.luci.stands.StandManager.Slot.BASIC;
import static dev.luci.stands.StandManager.Slot.SKILL;
import static dev.luci.stands.StandManager.Slot.SKILL2;
import static dev.luci.stands.StandManager.Slot.ULTIMATE;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bukkit.Material;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Mob;
import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffectType;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The moves of The World, Tusk Act 4, Weather Report and The Hand, used on targets. */
class KitsTest extends ServerHarness {

    /** mobs take the base damage, so the numbers below are the kits' own. */
    @BeforeEach
    void plainDamage() { plugin.getConfig().set("power.vs-mobs", 1.0); }

    /** a mob that stands still where it is put on the ground. */
    LivingEntity mob(String type, double x, double z) {
        Mob m = (Mob) act.spawn(type, x, 64, z);
        if (type.equals("ZOMBIE")) m.setAI(false);
        return m;
    }

    @Test
    void theWorld() {
        // With cooldowns at 0, one player can use every move in a row; the time stop lasts half a
        // second, 10 ticks.
        plugin.getConfig().set("power.cooldown-multiplier", 0);
        plugin.getConfig().set("stands.theworld.ultimate.duration", 0.5);
        Player p = user("Alex", "theworld", 3);
        LivingEntity near = mob("ZOMBIE", 0.5, 2.5), behind = mob("ZOMBIE", 0.5, -7.5), far = mob("ZOMBIE", 0.5, 12.5);
        // MUDA: 8 blows of 9/8, the last one knocking the target away
        stands().use(p, BASIC);
        act.tick(30);
        // 20 − 8 × 9/8 = 11.
        assertEquals(11, near.getHealth(), 1e-9);
        assertTrue(near.getVelocity().getZ() > 1);
        // knives fan out; only the middle one meets a target 8 blocks off
        act.look("Alex", 180, 0);
        stands().use(p, SKILL);
        act.tick(10);
        // One knife takes 3: 20 → 17.
        assertEquals(17, behind.getHealth(), 1e-9);
        // outside its own stop, even inside another's, SKILL2 is a dash that hurts nobody
        Player b = user("Bea", "theworld", 3);
        act.tp("Bea", 10.5, 64, 0.5);
        stands().use(b, ULTIMATE);
        act.look("Alex", 0, 0);
        stands().use(p, SKILL2);
        act.tick(5);
        assertTrue(p.getLocation().getZ() > 2);
        // 0.6 s outlasts Bea's 0.5 s stop, so any damage held back by that stop would have landed
        // by now; the far zombie is still whole.
        act.waitSeconds(0.6);
        assertEquals(20, far.getHealth());
        act.tp("Alex", 0.5, 64, 0.5);
        // inside its own stop it is ROAD ROLLER, 12 blocks ahead; the damage waits for time to resume
        stands().use(p, ULTIMATE);
        assertTrue(saw(p, "ZA WARUDO"));
        stands().use(p, SKILL2);
        assertTrue(saw(p, "ROAD ROLLER DA!"));
        assertEquals(20, far.getHealth());
        // 0.8 s lets the 0.5 s stop end. The roller takes 14, 20 → 6, and the zombie hit by MUDA
        // keeps its 11.
        act.waitSeconds(0.8);
        assertEquals(6, far.getHealth(), 1e-9);
        assertEquals(11, near.getHealth(), 1e-9);
    }

    @Test
    void tuskAct4() {
        Player p = user("Alex", "tuskact4", 3);
        LivingEntity t = mob("ZOMBIE", 0.5, 8.5);
        stands().use(p, BASIC);
        act.tick(10);
        // Each step's damage: the basic takes 4 (20 → 16), one nail 2.5 (→ 13.5), and Golden Spin
        // 9 (→ 4.5).
        assertEquals(16, t.getHealth(), 1e-9);
        // five nails 7.5 degrees apart: one lands at 8 blocks
        stands().use(p, SKILL);
        act.tick(10);
        assertEquals(13.5, t.getHealth(), 1e-9);
        // Golden Spin: turned around and slowed
        stands().use(p, SKILL2);
        act.tick(10);
        assertEquals(4.5, t.getHealth(), 1e-9);
        assertEquals(180, t.getLocation().getYaw(), 1e-3);
        // Amplifier 2 is Slowness III.
        assertEquals(2, t.getPotionEffect(PotionEffectType.SLOWNESS).getAmplifier());
        t.remove();
        // Infinite Rotation homes in on a target off the line of sight, then spins it 2 a second for 5 s
        LivingEntity u = mob("ZOMBIE", 4.5, 10.5);
        stands().use(p, ULTIMATE);
        act.tick(19);
        // The first hit takes 6 within 19 ticks. The 110 ticks after it, 5.5 s, cover the 5 s of
        // spin at 2 a second: 14 − 10 = 4.
        assertEquals(14, u.getHealth(), 1e-9);
        assertEquals(2, u.getPotionEffect(PotionEffectType.SLOWNESS).getAmplifier());
        act.tick(110);
        assertEquals(4, u.getHealth(), 1e-9);
        assertEquals(90, Math.floorMod((int) u.getLocation().getYaw(), 360));
    }

    @Test
    void weatherReport() {
        Player p = user("Alex", "weatherreport", 3);
        LivingEntity struck = mob("PIG", 0.5, 21.5), ahead = mob("PIG", 0.5, 4.5), behind = mob("PIG", 0.5, -3.5);
        // lightning 20 blocks ahead: the blast hurts and pushes the pig there
        stands().use(p, BASIC);
        act.tick(5);
        // The blast takes 6 (20 → 14) and pushes the pig from 21.5 past 21.6. The log line uses
        // StandIn.fmt, with one decimal. The pig 4 blocks ahead is out of the blast's reach.
        assertEquals(14, struck.getHealth(), 1e-9);
        assertTrue(struck.getLocation().getZ() > 21.6);
        assertTrue(server.log().stream().anyMatch(l -> l.equals("[world] lightning at 0.5,65.6,20.5")));
        assertEquals(20, ahead.getHealth());
        stands().use(p, SKILL);
        // Amplifier 1 is Speed II.
        assertEquals(1, p.getPotionEffect(PotionEffectType.SPEED).getAmplifier());
        // the gust blows away what is in front, not what is behind
        stands().use(p, SKILL2);
        act.tick(5);
        assertTrue(ahead.getLocation().getZ() > 6);
        assertEquals(-3.5, behind.getLocation().getZ(), 1e-9);
        // Heavy Weather: blind and slowed within 15 blocks, the caster spared
        stands().use(p, ULTIMATE);
        assertEquals(0, behind.getPotionEffect(PotionEffectType.BLINDNESS).getAmplifier());
        assertEquals(1, behind.getPotionEffect(PotionEffectType.SLOWNESS).getAmplifier());
        assertNull(struck.getPotionEffect(PotionEffectType.BLINDNESS));
        assertNull(p.getPotionEffect(PotionEffectType.BLINDNESS));
    }

    @Test
    void theHand() {
        // A zero SKILL cooldown lets Air Erase run twice; the floor erase lasts 0.25 s, 5 ticks.
        plugin.getConfig().set("stands.thehand.skill.cooldown", 0);
        plugin.getConfig().set("stands.thehand.skill2.duration", 0.25);
        Player p = user("Alex", "thehand", 3);
        LivingEntity t = mob("ZOMBIE", 0.5, 10.5);
        // Air Erase pulls the target to 1.5 blocks in front
        stands().use(p, SKILL);
        // The target is pulled from 10.5 to 2, 1.5 blocks in front of Alex at 0.5, where the basic
        // reaches it for 6: 20 → 14.
        assertEquals(2, t.getLocation().getZ(), 1e-9);
        stands().use(p, BASIC);
        assertEquals(14, t.getHealth(), 1e-9);
        // DELETE lands after the one second wind-up
        t.setHealth(20);
        stands().use(p, ULTIMATE);
        // The wind-up is 20 ticks: nothing has landed at 18, and the 16 damage (20 → 4) has landed
        // by 22.
        act.tick(18);
        assertEquals(20, t.getHealth());
        act.tick(4);
        assertEquals(4, t.getHealth(), 1e-9);
        t.remove();
        // with nobody in sight Air Erase teleports 6 blocks forward
        stands().use(p, SKILL);
        assertEquals(6.5, p.getLocation().getZ(), 1e-9);
        // Erase into the air erases nothing and costs no cooldown; down, it erases a 3x3 floor for a while
        act.look("Alex", 0, -90);
        // Pitch −90 looks straight up and 90 straight down. The second use works only because the
        // first one, into the air, started no cooldown.
        stands().use(p, SKILL2);
        act.look("Alex", 0, 90);
        stands().use(p, SKILL2);
        var w = p.getWorld();
        // Alex stands at x 0.5, z 6.5, above block 0, 6, so the 3x3 spans x −1..1 and z 5..7 at y
        // 63. Corners 1, 7 and −1, 5 are air, while 2, 6 lies outside.
        assertEquals(Material.AIR, w.getBlockAt(1, 63, 7).getType());
        assertEquals(Material.AIR, w.getBlockAt(-1, 63, 5).getType());
        assertFalse(w.getBlockAt(2, 63, 6).getType().isAir());
        // Six ticks outlast the 5-tick erase, and the grass is back.
        act.tick(6);
        assertEquals(Material.GRASS_BLOCK, w.getBlockAt(1, 63, 7).getType());
    }
}

/*
 * Covers the plug-in's life cycle on the ServerHarness server: enabling, crafting and using the
 * stand arrow, summoning with its HUD and anchor, and cleanup on disable. Each test drives players
 * through the action helpers. It then checks the world's blocks and entities, the server log and
 * what players were shown. Armor stands in the world are counted as the anchors of summoned
 * stands.
 */
package dev.luci.stands;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Mob;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

/** Enabling, the stand arrow, summoning and disabling. */
class StartTest extends ServerHarness {

    /**
     * An empty list means no stand is summoned.
     */
    List<Entity> anchors() { return server.world().getEntities().stream().filter(e -> e instanceof ArmorStand).toList(); }

    /** puts a stand arrow in slot 8 and right-clicks it. */
    void pierce(Player p) {
        // Slot 8 is overwritten every time. That is why a refused arrow is later found again at
        // slot 8.
        p.getInventory().setItem(8, stands().arrowItem());
        act.hold(p.getName(), 8);
        act.rclick(p.getName());
    }

    @Test
    void enableSavesConfigAddsRecipeBindsCommandAndListeners() throws Exception {
        // This stops the server from boot and deletes the written config. start() then builds a
        // new server on the same folder, so the plug-in must write its default config while
        // enabling. The new server is the one @AfterEach stops.
        server.stop();
        Path cfg = root.resolve("plugins/Stands/config.yml");
        Files.delete(cfg);
        start();
        assertTrue(Files.readString(cfg).contains("enabled-stands:"));

        var r = server.getRecipe(new NamespacedKey(plugin, "stand_arrow"));
        // Gold ingots form the top-left 2x2 corner except for soul sand below the first one, and a
        // stick sits in the bottom-left corner.
        assertArrayEquals(new String[]{"GG ", "SG ", "T  "}, r.getShape());
        var ingredients = new java.util.HashMap<Character, Material>();
        r.getIngredientMap().forEach((k, v) -> ingredients.put(k, v.getType()));
        assertEquals(Map.of('G', Material.GOLD_INGOT, 'S', Material.SOUL_SAND, 'T', Material.STICK), ingredients);

        Player alex = act.join("Alex"), bob = act.join("Bob");
        act.command("Alex", "/stand");
        assertTrue(saw(alex, "You don't have a stand."));
        // The guide hint appears only after 60 ticks, not with the first reply.
        act.tick(60);
        assertTrue(saw(alex, "/stand guide shows the controls"));

        // the crafted arrow awakens a stand through the StandManager listener.
        plugin.getConfig().set("arrow.fail-chance", 0.0);
        act.craft("Alex", "stand_arrow");
        act.hold("Alex", slotOf(alex, "arrow"));
        act.rclick("Alex");
        assertNotNull(stands().standOf(alex));

        // a caster in a duel quits: the time stop ends and the duel is lost.
        stands().setStand(alex, "theworld");
        stands().setLevel(alex, 3);
        act.hold("Alex", slotOf(alex, "disc"));
        act.drop("Alex");
        act.command("Alex", "/stand duel Bob");
        act.command("Bob", "/stand duel Alex");
        // A zombie that loses its AI shows that the time stop has started.
        Mob z = (Mob) act.spawn("ZOMBIE", 3, 64, 3);
        act.sneak("Alex");
        act.swap("Alex");
        assertFalse(z.hasAI());
        // Alex quits before any tick has passed, so still within the duel countdown. Quitting then
        // still counts as a lost duel, ends the time stop and unsummons the stand.
        act.quit("Alex");
        assertTrue(z.hasAI());
        assertEquals(1, plugin.pvp().losses(alex));
        assertEquals(1, plugin.pvp().wins(bob));
        assertFalse(stands().isSummoned(alex));
    }

    @Test
    void arrowRollsFailsEvolvesAndRefuses() {
        var c = plugin.getConfig();
        Player p = act.join("Alex");
        // A chance of 1.0 makes every pierce fail. The 5 damage takes the player from 20 to 15,
        // and the arrow is used up.
        c.set("arrow.fail-chance", 1.0);
        c.set("arrow.fail-damage", 5);
        pierce(p);
        assertTrue(saw(p, "The arrow rejects you"));
        assertEquals(15, p.getHealth(), 0.01);
        assertNull(stands().standOf(p));
        assertEquals(-1, slotOf(p, "arrow"));

        // only enabled stands with a kit are rolled.
        c.set("arrow.fail-chance", 0.0);
        // An unknown id leaves nothing to roll.
        c.set("enabled-stands", List.of("nosuchstand"));
        pierce(p);
        assertTrue(saw(p, "No stands are enabled."));
        assertNull(stands().standOf(p));
        c.set("enabled-stands", List.of("metallica"));
        // With metallica as the only choice, the roll must give it. The test expects health to
        // drop from 15 to 9 on this pierce.
        pierce(p);
        assertEquals("metallica", stands().standOf(p));
        assertTrue(slotOf(p, "disc") >= 0);
        assertEquals(9, p.getHealth(), 0.01);
        assertEquals(-1, slotOf(p, "arrow"));

        // with a stand the arrow is refused and kept.
        pierce(p);
        assertTrue(saw(p, "You already have a stand."));
        assertEquals("metallica", stands().standOf(p));
        assertEquals(8, slotOf(p, "arrow"));

        // Gold Experience evolves only at level 3. At level 2 the arrow is refused and stays in
        // slot 8. At level 3 the stand becomes ger, keeps level 3 and uses up the arrow.
        stands().setStand(p, "goldenexperience");
        stands().setLevel(p, 2);
        pierce(p);
        assertTrue(saw(p, "must be level 3"));
        assertEquals("goldenexperience", stands().standOf(p));
        assertEquals(8, slotOf(p, "arrow"));
        stands().setLevel(p, 3);
        pierce(p);
        assertEquals("ger", stands().standOf(p));
        assertEquals(3, stands().levelOf(p));
        assertEquals(-1, slotOf(p, "arrow"));
        assertTrue(saw(p, "Gold Experience Requiem"));
    }

    @Test
    void summonFollowsShowsHudAndUnsummons() throws Exception {
        Player p = user("Alex", "theworld", 1);
        assertTrue(stands().isSummoned(p));
        assertTrue(server.log().contains("[model theworld] animate idle"));
        assertTrue(server.log().contains("[model theworld] animate summon (once)"));
        assertTrue(saw(p, "action bar: The World!"));

        // the hud every 5 ticks, the anchor behind the left shoulder of the moved player.
        act.tp("Alex", 10, 64, 10);
        // The HUD updates every 5 ticks. Nothing shows after 4 ticks, and it appears on the 5th.
        act.tick(4);
        assertFalse(saw(p, "[RMB]"));
        act.tick(1);
        assertTrue(saw(p, "action bar: [RMB] MUDA ✔  |  [Sh+RMB] Knives ✔  |  [F] Dash Lv2  |  [Sh+F] ZA WARUDO Lv3"));
        Location a = anchors().get(0).getLocation();
        // For the player at x 10, z 10 the anchor sits 0.55 further along x and 0.75 back along z.
        assertEquals(10.55, a.getX(), 0.01);
        assertEquals(9.25, a.getZ(), 0.01);

        // A second drop unsummons the stand. It closes the model, removes the anchor and puts the
        // disc back in the main hand.
        act.drop("Alex");
        assertFalse(stands().isSummoned(p));
        assertTrue(server.log().contains("[model theworld] close"));
        assertEquals(List.of(), anchors());
        assertTrue(stands().isItem(p.getInventory().getItemInMainHand(), "disc"));
        // The next HUD cycle shows the summon hint.
        act.tick(5);
        assertTrue(saw(p, "action bar: [Q] Summon The World"));

        // a stand whose model isn't loaded is refused.
        Files.delete(root.resolve("plugins/BetterModel/models/starplatinum.bbmodel"));
        stands().setStand(p, "starplatinum");
        // The model file is deleted after the plug-in started, so the check happens when
        // summoning.
        act.drop("Alex");
        assertTrue(saw(p, "Model 'starplatinum' isn't loaded"));
        assertFalse(stands().isSummoned(p));

        // kits without a body summon without a model.
        for (String s : List.of("anubis", "hermitpurple", "theemperor", "metallica")) {
            stands().setStand(p, s);
            act.drop("Alex");
            assertTrue(stands().isSummoned(p), s);
            // Each summon replaces the previous stand, so exactly one anchor exists in every pass.
            assertEquals(1, anchors().size());
            assertTrue(server.log().stream().noneMatch(l -> l.startsWith("[model " + s)), s);
        }

        // a stored stand whose kit is gone summons by its model; the hud then throws nothing.
        Files.createFile(root.resolve("plugins/BetterModel/models/old.bbmodel"));
        stands().setStand(p, "old");
        act.drop("Alex");
        // One HUD cycle runs for a stand with no kit. Any exception it threw would make stop fail
        // the test.
        act.tick(5);
        assertTrue(stands().isSummoned(p));
    }

    @Test
    void disableEndsStopsUnsummonsAndRestoresBlocks() {
        // Sneak plus right-click with Hierophant Green places cobweb at 0, 65, 4.
        Player bob = user("Bob", "heirophantgreen", 1);
        act.sneak("Bob");
        act.rclick("Bob");
        assertEquals(Material.COBWEB, server.world().getBlockAt(0, 65, 4).getType());
        Player alex = user("Alex", "theworld", 3);
        Mob z = (Mob) act.spawn("ZOMBIE", 3, 64, 3);
        act.sneak("Alex");
        act.swap("Alex");
        assertFalse(z.hasAI());

        // Stopping the server runs the plug-in's disable, which must end the stop and unsummon
        // both stands.
        server.stop();
        assertTrue(z.hasAI());
        assertFalse(stands().isSummoned(alex));
        assertFalse(stands().isSummoned(bob));
        assertEquals(List.of(), anchors());
        // Every block along z 3 to 6 at y 65 must be back to air.
        for (int zz = 3; zz <= 6; zz++) assertEquals(Material.AIR, server.world().getBlockAt(0, 65, zz).getType());
    }
}

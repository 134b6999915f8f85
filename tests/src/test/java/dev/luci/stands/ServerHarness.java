/*
 * Sets up a separate server folder for every test, starts the server there and loads the built
 * plug-in. boot runs before each test. It creates empty model files, picks a free port, and writes
 * the shipped config with that port into the plug-in folder before start() loads the jar. stop
 * runs after each test and fails the test if any error line reached the server log. The helpers
 * user, slotOf and saw turn common setup and checks into one call each.
 */
package dev.luci.stands;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.io.InputStream;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.bukkit.entity.Player;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

import standin.Actions;
import standin.StandIn;

/**
 * Boots the stand-in server in a fresh folder and loads the built plug-in jar, as the server
 * does. The shipped config.yml is used, with the pack server on a free port.
 */
abstract class ServerHarness {

    /** the stands that have a model; the others have no stand body. */
    static final List<String> MODELS = List.of("theworld", "starplatinum", "crazydiamond", "stickyfingers",
            "kingcrimson", "silverchariot", "magiciansred", "heirophantgreen", "aerosmith", "tuskact4",
            "weatherreport", "killerqueen", "thehand", "purplehaze", "echoesact3", "goldenexperience", "ger", "d4c");

    @TempDir Path root;
    StandIn server;
    Actions act;
    StandsPlugin plugin;
    int port;

    @BeforeEach
    void boot() throws Exception {
        Path models = Files.createDirectories(root.resolve("plugins/BetterModel/models"));
        // An empty file is enough for the model to count as loaded. StartTest deletes one of these
        // files to make summoning refuse that stand.
        for (String id : MODELS) Files.createFile(models.resolve(id + ".bbmodel"));
        // Binding port 0 lets the system pick a free port. The socket is closed at once so the
        // plug-in can bind that port itself.
        try (ServerSocket s = new ServerSocket(0)) { port = s.getLocalPort(); }
        String config;
        try (InputStream in = StandsPlugin.class.getResourceAsStream("/config.yml")) {
            config = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        Files.writeString(Files.createDirectories(root.resolve("plugins/Stands")).resolve("config.yml"),
                config.replace("8765", Integer.toString(port)));
        start();
    }

    /** starts the server on the prepared folder and loads the plug-in. */
    void start() throws Exception {
        server = new StandIn(root.toFile());
        server.setQuiet(true);
        // The system property stands.jar must name the built jar. The cast assumes the loaded
        // plug-in is a StandsPlugin.
        plugin = (StandsPlugin) server.loadPlugin(new File(System.getProperty("stands.jar")));
        act = new Actions(server);
    }

    /** every handler or task that threw is a fault. */
    @AfterEach
    void stop() {
        server.stop();
        // The error lines are compared with an empty list so that a failure message shows the
        // lines themselves.
        assertEquals(List.of(), server.log().stream().filter(l -> l.startsWith("[server] error")).toList());
    }

    StandManager stands() { return plugin.stands(); }

    /** a player who holds the disc of the given stand at the given level, summoned. */
    Player user(String name, String stand, int level) {
        Player p = act.join(name);
        stands().setStand(p, stand);
        stands().setLevel(p, level);
        // Holding the disc and dropping it summons the stand. StartTest shows that a second drop
        // unsummons it.
        act.hold(name, slotOf(p, "disc"));
        act.drop(name);
        return p;
    }

    int slotOf(Player p, String tag) {
        var items = p.getInventory().getContents();
        for (int i = 0; i < items.length; i++) if (stands().isItem(items[i], tag)) return i;
        // The first slot with a matching item wins. -1 means no slot holds one.
        return -1;
    }

    /** whether the player was shown a line containing the text. */
    static boolean saw(Player p, String text) {
        // Every line shown since the player joined is searched, so a message from earlier in the
        // test still counts. A check that a text is absent must come before that text could
        // appear.
        return p.seen().stream().anyMatch(l -> l.contains(text));
    }
}

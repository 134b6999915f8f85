/*
 * Tests the HTTP pack server that the plug-in starts: which paths it answers, and what the sounds
 * zip contains. It also checks the resource-pack offers players receive after joining, each a URL
 * carrying the SHA-1 of the bytes it serves. Another test loads the plug-in into a second server
 * from a jar under a path with a space. A last one restarts with the plug-in disabled and checks
 * that nothing listens and nothing is offered.
 */
package dev.luci.stands;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.net.URLClassLoader;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

class PackServerTest extends ServerHarness {

    final HttpClient http = HttpClient.newHttpClient();

    HttpResponse<byte[]> get(String path) throws Exception {
        // Relative paths go to the port the harness set up; full URLs, such as those taken from
        // offers, are used as they are.
        return http.send(HttpRequest.newBuilder(URI.create(path.startsWith("http") ? path : "http://localhost:" + port + path))
                .build(), HttpResponse.BodyHandlers.ofByteArray());
    }

    static String sha1(byte[] b) throws Exception {
        // Gives lower-case hex, the form compared with the hashes in the offers and URLs.
        return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-1").digest(b));
    }

    /** the packs offered to the player: url to hash. */
    static Map<String, String> offers(Player p) {
        // Each matching seen line ends in a URL and a hash. toMap throws on a URL seen twice, so a
        // repeated offer fails the test.
        return p.seen().stream().filter(l -> l.contains("resource pack: "))
                .map(l -> l.substring(l.indexOf(": ") + 2).split(" ")).collect(Collectors.toMap(a -> a[0], a -> a[1]));
    }

    @Test
    void servesPacksAndOffersThemOnJoin() throws Exception {
        // Before a BetterModel build exists there is no models zip, and loose pack files are not
        // served.
        assertEquals(404, get("/models.zip").statusCode());
        assertEquals(404, get("/pack.mcmeta").statusCode());
        byte[] sounds = get("/sounds.zip").body();
        Map<String, byte[]> entries = new HashMap<>();
        try (var zin = new ZipInputStream(new ByteArrayInputStream(sounds))) {
            for (ZipEntry e; (e = zin.getNextEntry()) != null; ) entries.put(e.getName(), zin.readAllBytes());
        }
        // The sounds zip holds exactly these three entries, and its sounds.json matches the copy
        // inside the plug-in byte for byte.
        assertEquals(Set.of("pack.mcmeta", "assets/jojo/sounds.json", "assets/jojo/sounds/blank.ogg"), entries.keySet());
        try (InputStream in = StandsPlugin.class.getResourceAsStream("/pack/assets/jojo/sounds.json")) {
            assertArrayEquals(in.readAllBytes(), entries.get("assets/jojo/sounds.json"));
        }
        String base = "http://localhost:" + port;
        // no BetterModel build yet: only the sounds
        Player alex = act.join("Alex");
        // The offer comes 20 ticks after joining; at 19 there is none yet.
        act.tick(19);
        assertEquals(Map.of(), offers(alex));
        act.tick(1);
        assertEquals(Map.of(base + "/sounds.zip?h=" + sha1(sounds), sha1(sounds)), offers(alex));
        byte[] build = "models".getBytes();
        // The build is written after the server started, yet Bob's offers include it, so it is
        // looked up when offers are made.
        Files.write(root.resolve("plugins/BetterModel/build.zip"), build);
        Player bob = act.join("Bob");
        act.tick(20);
        assertEquals(Map.of(base + "/models.zip?h=" + sha1(build), sha1(build),
                base + "/sounds.zip?h=" + sha1(sounds), sha1(sounds)), offers(bob));
        // Each offered URL serves bytes whose SHA-1 matches the hash given with it.
        for (var o : offers(bob).entrySet()) assertEquals(o.getValue(), sha1(get(o.getKey()).body()));
    }

    /** a server folder with a space: the plug-in's classes come from that copy alone. */
    @Test
    void servesFromAJarInAFolderWithASpace() throws Exception {
        // The harness server is stopped first, so its plug-in is disabled before the copy loads.
        server.stop();
        Path jar = Files.createDirectories(root.resolve("my server/plugins")).resolve("stands.jar");
        Files.copy(Path.of(System.getProperty("stands.jar")), jar);
        List<URL> cp = new ArrayList<>();
        // The loader gets the class path minus the built jar, and its parent is the platform
        // loader. StandIn, Bukkit and the plug-in are therefore loaded anew, the plug-in only from
        // the copy. That is why every call goes through reflection.
        for (String e : System.getProperty("java.class.path").split(File.pathSeparator))
            if (!e.endsWith("stands.jar")) cp.add(Path.of(e).toUri().toURL());
        try (var cl = new URLClassLoader(cp.toArray(URL[]::new), ClassLoader.getPlatformClassLoader())) {
            Class<?> standIn = cl.loadClass("standin.StandIn");
            Object other = standIn.getConstructor(File.class).newInstance(root.toFile());
            standIn.getMethod("setQuiet", boolean.class).invoke(other, true);
            standIn.getMethod("loadPlugin", File.class).invoke(other, jar.toFile());
            // A 200 shows that the copy, reached through a URL with an encoded space, can serve
            // its pack.
            assertEquals(200, get("/sounds.zip").statusCode());
            standIn.getMethod("stop").invoke(other);
        }
    }

    @Test
    void disabledServesNothing() throws Exception {
        Path cfg = root.resolve("plugins/Stands/config.yml");
        // replace changes every line that reads exactly "  enabled: true", two spaces in; the
        // restart makes the plug-in read the changed file.
        Files.writeString(cfg, Files.readString(cfg).replace("  enabled: true", "  enabled: false"));
        server.stop();
        start();
        // With nothing listening, the request fails with an IOException instead of giving a status
        // code.
        assertThrows(IOException.class, () -> get("/sounds.zip"));
        Player p = act.join("Alex");
        act.tick(20);
        assertEquals(Map.of(), offers(p));
    }
}

/*
 * Runs a small HTTP server that hosts two resource-pack zips and sends them to players as they
 * join. start builds sounds.zip from the plugin jar's pack/ entries and then serves it at
 * /sounds.zip, with BetterModel's build.zip at /models.zip; any other path gets a 404. onJoin
 * depends on start having created the server: it then waits 20 ticks, hashes whichever zips exist
 * and sends one resource-pack request with URLs under pack.public-url. stop shuts the server down.
 */
package dev.luci.stands;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HexFormat;
import java.util.UUID;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import net.kyori.adventure.resource.ResourcePackInfo;
import net.kyori.adventure.resource.ResourcePackRequest;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

/** Serves the BetterModel build and the bundled sounds as resource packs, and pushes both to joining players. */
public final class PackServer implements Listener {

    /** What joins are pointed at when pack.public-url is missing; start warns about it too. */
    private static final String DEFAULT_PUBLIC_URL = "http://localhost:8765";

    private final StandsPlugin plugin;
    /**
     * Stays null when packs are disabled or start fails with an IOException, and onJoin uses that
     * null to skip sending.
     */
    private HttpServer http;
    /**
     * Set in start and read both by the request handler and by onJoin.
     */
    private Path soundsZip;

    public PackServer(StandsPlugin plugin) { this.plugin = plugin; }

    /**
     * Resolved on every call, so each request reads whatever build.zip currently exists rather
     * than a copy taken at startup.
     */
    private Path modelsZip() {
        // The BetterModel plugin's build, in its own plugin folder next to ours
        return plugin.getDataFolder().toPath().getParent().resolve("BetterModel/build.zip");
    }

    /**
     * Returns without a server when pack.enabled is false. Any IOException from building the zip
     * or binding the port is logged, leaving no server running.
     */
    public void start() {
        FileConfiguration c = plugin.getConfig();
        if (!c.getBoolean("pack.enabled", true)) return;
        try {
            soundsZip = plugin.getDataFolder().toPath().resolve("sounds.zip");
            buildSoundsZip(soundsZip);
            // A backlog of 0 asks the JDK for its default connection queue length.
            http = HttpServer.create(new InetSocketAddress(c.getInt("pack.port", 8765)), 0);
            http.createContext("/", ex -> {
                String path = ex.getRequestURI().getPath();
                // getPath excludes the query string, so the "?h=" part of the URLs that onJoin
                // sends does not affect this exact-match lookup.
                Path file = path.equals("/sounds.zip") ? soundsZip
                        : path.equals("/models.zip") ? modelsZip() : null;
                if (file != null && Files.exists(file)) {
                    // The whole file is read for each request, and its length is sent as the
                    // response length.
                    byte[] body = Files.readAllBytes(file);
                    ex.getResponseHeaders().add("Content-Type", "application/zip");
                    ex.sendResponseHeaders(200, body.length);
                    try (var os = ex.getResponseBody()) { os.write(body); }
                } else {
                    // A length of -1 tells the server the 404 has no body.
                    ex.sendResponseHeaders(404, -1);
                    ex.close();
                }
            });
            http.start();
            plugin.getLogger().info("Resource packs served on port " + c.getInt("pack.port", 8765));
            // Warns when the URL, or the localhost default that joins fall back to, contains
            // localhost.
            if (c.getString("pack.public-url", DEFAULT_PUBLIC_URL).contains("localhost")) {
                // Logged only as a warning: the server keeps running either way.
                plugin.getLogger().warning("pack.public-url is still localhost: other players won't get the"
                        + " stand models or sounds. Set it to http://<your server address>:"
                        + c.getInt("pack.port", 8765) + " in config.yml.");
            }
        } catch (IOException e) {
            plugin.getLogger().warning("Couldn't start the pack server: " + e.getMessage());
        }
    }

    public void stop() {
        // Does nothing when start never created a server, and a delay of 0 stops it immediately.
        if (http != null) http.stop(0);
    }

    /** Packs the jar's pack/ folder into a zip the client can load. */
    private void buildSoundsZip(Path out) throws IOException {
        // Creates the plugin data folder if it does not exist yet, so the zip can be written.
        Files.createDirectories(out.getParent());
        // The jar path comes from the code source location of the plugin class, so the jar itself
        // is opened and scanned.
        File jar = new File(URI.create(plugin.getClass().getProtectionDomain().getCodeSource().getLocation().toString()));
        try (var jf = new JarFile(jar);
             ZipOutputStream zos = new ZipOutputStream(Files.newOutputStream(out))) {
            Enumeration<JarEntry> entries = jf.entries();
            while (entries.hasMoreElements()) {
                JarEntry en = entries.nextElement();
                // Only files under pack/ are copied, and the prefix is stripped so they sit at the
                // zip root; pack/pack.mcmeta, for example, becomes pack.mcmeta.
                if (en.isDirectory() || !en.getName().startsWith("pack/")) continue;
                zos.putNextEntry(new ZipEntry(en.getName().substring("pack/".length())));
                try (InputStream in = jf.getInputStream(en)) { in.transferTo(zos); }
                zos.closeEntry();
            }
        }
    }

    /**
     * Hashes the whole file and returns it as lowercase hex, which is 40 characters for SHA-1.
     */
    private static String sha1(Path p) throws Exception {
        return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-1").digest(Files.readAllBytes(p)));
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent e) {
        // No packs are offered when the server isn't running.
        if (http == null) return;
        FileConfiguration c = plugin.getConfig();
        String base = c.getString("pack.public-url", DEFAULT_PUBLIC_URL).replaceAll("/+$", "");
        // Send a second after joining, off the main thread since hashing reads the whole zips.
        Bukkit.getScheduler().runTaskLaterAsynchronously(plugin, () -> {
            try {
                // replace(false) adds these packs alongside any the player already has, and
                // whether they are required comes from config, defaulting to false.
                ResourcePackRequest.Builder req = ResourcePackRequest.resourcePackRequest()
                        .replace(false)
                        .required(c.getBoolean("pack.required", false))
                        .prompt(Component.text("Stand models + sounds", NamedTextColor.GOLD));
                ArrayList<ResourcePackInfo> packs = new ArrayList<>();
                // Models come first, then sounds, and each name maps to its own file path.
                for (String name : new String[]{"models", "sounds"}) {
                    Path f = name.equals("models") ? modelsZip() : soundsZip;
                    // A missing zip is left out, and the other can still be sent.
                    if (!Files.exists(f)) continue;
                    String hash = sha1(f);
                    packs.add(ResourcePackInfo.resourcePackInfo(
                            UUID.nameUUIDFromBytes(("stands-" + name).getBytes()),
                            URI.create(base + "/" + name + ".zip?h=" + hash), hash));
                }
                // A request is sent only when at least one zip exists.
                if (!packs.isEmpty()) e.getPlayer().sendResourcePacks(req.packs(packs).build());
            } catch (Exception ex) {
                // Any failure from hashing or sending is logged, and the player gets no packs for
                // this join.
                plugin.getLogger().warning("Couldn't send packs: " + ex.getMessage());
            }
        }, 20L);
    }
}

/*
 * Entry point. onEnable builds the time-stop manager first because StandManager needs it, then the
 * PvP, guide and pack-server managers. It registers all five as listeners, adds the arrow recipe,
 * starts the pack server and runs StandManager.tick every tick. onDisable tears these pieces down,
 * and onCommand routes each /stand subcommand to a manager, holding set, remove and test back for
 * holders of stands.admin. Other classes reach StandManager and PvpManager through the two
 * accessors.
 */
package dev.luci.stands;

import java.util.ArrayList;
import java.util.List;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

/** The plug-in: creates the managers, registers their listeners and runs /stand. */
public final class StandsPlugin extends JavaPlugin {

    /**
     * Shared with StandManager, which receives it in its constructor; its stops are ended before
     * the stands are unsummoned on disable.
     */
    private TimeStopManager timeStop;
    private StandManager stands;
    private PvpManager pvp;
    private Guide guide;
    private PackServer packs;

    public StandManager stands() { return stands; }

    public PvpManager pvp() { return pvp; }

    @Override
    public void onEnable() {
        // Writes the bundled config.yml only when none exists, leaving a server's edited file as
        // it is.
        saveDefaultConfig();
        timeStop = new TimeStopManager(this);
        // StandManager builds Abilities and the kits, which register their own listeners.
        stands = new StandManager(this, timeStop);
        pvp = new PvpManager(this);
        guide = new Guide(this);
        packs = new PackServer(this);
        var pm = getServer().getPluginManager();
        pm.registerEvents(timeStop, this);
        pm.registerEvents(stands, this);
        pm.registerEvents(pvp, this);
        pm.registerEvents(guide, this);
        pm.registerEvents(packs, this);
        stands.registerArrowRecipe();
        packs.start();
        // With delay 1 and period 1, tick runs every server tick, 20 times a second, starting the
        // tick after enable.
        Bukkit.getScheduler().runTaskTimer(this, stands::tick, 1L, 1L);
    }

    @Override
    public void onDisable() {
        // a failed enable leaves nothing to clean up.
        if (stands == null) return;
        timeStop.endAll();
        stands.unsummonAll();
        stands.abilities().restoreAll();
        packs.stop();
    }

    /**
     * Offered to everyone in tab completion; the admin list is offered and allowed only with
     * stands.admin.
     */
    private static final List<String> SUBCOMMANDS = List.of("guide", "disc", "levelup", "duel");
    private static final List<String> ADMIN_SUBCOMMANDS = List.of("set", "remove", "test");

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Console and command blocks get a message; returning true stops Bukkit from also printing
        // the plugin.yml usage.
        if (!(sender instanceof Player p)) {
            sender.sendMessage(Component.text("Only players can use /stand.", NamedTextColor.RED));
            return true;
        }
        // A bare /stand prints the player's stand summary from StandManager.describe.
        if (args.length == 0) {
            p.sendMessage(stands.describe(p));
            return true;
        }
        // Lowercased, so /stand DUEL works; player-name arguments keep the case they were typed
        // with.
        String sub = args[0].toLowerCase();
        // Checked once before the switch, so the admin cases below need no permission checks of
        // their own.
        if (ADMIN_SUBCOMMANDS.contains(sub) && !p.hasPermission("stands.admin")) {
            p.sendMessage(Component.text("You don't have permission to do that.", NamedTextColor.RED));
            return true;
        }
        switch (sub) {
            case "guide" -> guide.open(p);
            case "disc" -> stands.giveDisc(p);
            case "levelup" -> stands.levelUp(p);
            case "duel" -> {
                // usage returns true, so a missing argument prints the hint and ends the command.
                if (args.length < 2) return usage(p);
                pvp.duel(p, args[1]);
            }
            case "set" -> {
                if (args.length < 2) return usage(p);
                // Stand ids are lowercased and must be in knownStands, for example thehand or
                // theworld.
                String stand = args[1].toLowerCase();
                if (!stands.knownStands().contains(stand)) {
                    p.sendMessage(Component.text("Unknown stand: " + args[1] + ". Known: "
                            + String.join(", ", stands.knownStands()), NamedTextColor.RED));
                    return true;
                }
                Player target = args.length > 2 ? Bukkit.getPlayerExact(args[2]) : p;
                // target can be null only when a third argument was given, so args[2] exists here.
                if (target == null) return notOnline(p, args[2]);
                stands.setStand(target, stand);
                p.sendMessage(Component.text(target.getName() + " now has " + stands.displayName(stand) + ".",
                        NamedTextColor.GREEN));
            }
            case "remove" -> {
                // With no name, the sender removes their own stand; a null target implies that
                // args[1] exists.
                Player target = args.length > 1 ? Bukkit.getPlayerExact(args[1]) : p;
                if (target == null) return notOnline(p, args[1]);
                stands.removeStand(target);
                p.sendMessage(Component.text(target.getName() + "'s stand was removed.", NamedTextColor.GREEN));
            }
            case "test" -> {
                boolean on = stands.toggleTestMode(p);
                p.sendMessage(Component.text("Test mode is now " + (on ? "ON: your hits on mobs follow stand rules."
                        : "OFF."), on ? NamedTextColor.GREEN : NamedTextColor.RED));
            }
            // Unknown subcommands print usage; its result is unused, since true is returned below.
            default -> usage(p);
        }
        return true;
    }

    private boolean usage(Player p) {
        p.sendMessage(Component.text("Usage: /stand [guide | disc | levelup | duel <player>"
                + (p.hasPermission("stands.admin") ? " | set <stand> [player] | remove [player] | test" : "") + "]",
                NamedTextColor.YELLOW));
        return true;
    }

    private boolean notOnline(Player p, String name) {
        p.sendMessage(Component.text(name + " isn't online.", NamedTextColor.RED));
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        List<String> options = new ArrayList<>();
        // Bukkit always passes at least one argument, an empty string right after "/stand ", so
        // args[0] exists.
        String sub = args[0].toLowerCase();
        if (args.length == 1) {
            options.addAll(SUBCOMMANDS);
            if (sender.hasPermission("stands.admin")) options.addAll(ADMIN_SUBCOMMANDS);
        } else if (args.length == 2 && sub.equals("set")) {
            options.addAll(stands.knownStands());
        } else if ((args.length == 2 && (sub.equals("duel") || sub.equals("remove")))
                || (args.length == 3 && sub.equals("set"))) {
            for (Player o : Bukkit.getOnlinePlayers()) options.add(o.getName());
        }
        // Only the word being typed filters, case-insensitively. For /stand set The, args are
        // [set, The], typed is "the", and thehand and theworld are kept.
        String typed = args[args.length - 1].toLowerCase();
        options.removeIf(o -> !o.toLowerCase().startsWith(typed));
        return options;
    }
}

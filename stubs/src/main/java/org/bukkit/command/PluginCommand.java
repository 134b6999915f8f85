// Stand-in for Paper's API: runs the set executor, else the plug-in.
package org.bukkit.command;

import java.util.List;

import net.kyori.adventure.text.Component;
import org.bukkit.plugin.java.JavaPlugin;

public class PluginCommand extends Command {
    private final JavaPlugin plugin;
    private CommandExecutor executor;
    private TabCompleter completer;

    public PluginCommand(String name, JavaPlugin plugin, String usage) { super(name, usage); this.plugin = plugin; }

    public JavaPlugin getPlugin() { return plugin; }
    public void setExecutor(CommandExecutor e) { executor = e; }
    public void setTabCompleter(TabCompleter t) { completer = t; }

    public boolean execute(CommandSender sender, String label, String[] args) {
        // Unlike Paper, checks neither that the plug-in is enabled nor the sender's permission,
        // and does not wrap exceptions in CommandException.
        boolean ok = (executor != null ? executor : plugin).onCommand(sender, this, label, args);
        if (!ok && getUsage() != null) sender.sendMessage(Component.text(getUsage().replace("<command>", label)));
        return ok;
    }

    public List<String> tabComplete(CommandSender sender, String label, String[] args) {
        List<String> l = (completer != null ? completer : plugin).onTabComplete(sender, this, label, args);
        return l == null ? List.of() : l;
    }
}

// Stand-in for Paper's API: a loaded plug-in.
package org.bukkit.plugin;

import java.io.File;
import java.util.logging.Logger;

import org.bukkit.configuration.file.FileConfiguration;
import standin.StandIn;

public interface Plugin {
    String getName();
    /**
     * Gives StandIn, not Bukkit's Server.
     */
    StandIn getServer();
    File getDataFolder();
    Logger getLogger();
    FileConfiguration getConfig();
    boolean isEnabled();
}

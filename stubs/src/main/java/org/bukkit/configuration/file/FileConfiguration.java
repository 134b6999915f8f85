// Stand-in for Paper's API: a configuration kept in a file.
package org.bukkit.configuration.file;

import java.io.*;

import org.bukkit.configuration.MemoryConfiguration;

public abstract class FileConfiguration extends MemoryConfiguration {
    public abstract void save(File f) throws IOException;
}

// Stand-in for Paper's API: a configuration held in memory.
package org.bukkit.configuration;

public class MemoryConfiguration extends ConfigurationSection {}

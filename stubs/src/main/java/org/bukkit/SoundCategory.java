// Stand-in for Paper's API: sound categories.
package org.bukkit;

/**
 * Holds only two of Paper's sound categories.
 */
public enum SoundCategory { MASTER, PLAYERS }

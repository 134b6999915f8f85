// Stand-in for Paper's API: an RGB colour (particle data).
package org.bukkit;

public record Color(int rgb) {
    public static final Color WHITE = new Color(0xFFFFFF);
}

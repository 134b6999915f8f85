// Stand-in for Paper's API: a team of entries (player names).
package org.bukkit.scoreboard;

import java.util.*;

public class Team {
    private final String name;
    private final Set<String> entries = new LinkedHashSet<>();

    public Team(String name) { this.name = name; }

    public String getName() { return name; }
    /**
     * Keeps the entry on any other team; Bukkit moves it.
     */
    public void addEntry(String e) { entries.add(e); }
    public boolean hasEntry(String e) { return entries.contains(e); }
}

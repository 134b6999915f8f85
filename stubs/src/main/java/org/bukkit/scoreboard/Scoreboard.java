// Stand-in for Paper's API: the one scoreboard.
package org.bukkit.scoreboard;

import java.util.*;

public class Scoreboard {
    private final Map<String, Team> teams = new LinkedHashMap<>();

    public Team getTeam(String name) { return teams.get(name); }
    /**
     * Replaces a same-named team; Bukkit throws IllegalArgumentException.
     */
    public Team registerNewTeam(String name) { Team t = new Team(name); teams.put(name, t); return t; }

    public Team getEntryTeam(String entry) {
        for (Team t : teams.values()) if (t.hasEntry(entry)) return t;
        return null;
    }
}

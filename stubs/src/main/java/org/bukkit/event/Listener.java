// Stand-in for Paper's API: holds @EventHandler methods.
package org.bukkit.event;

public interface Listener {}

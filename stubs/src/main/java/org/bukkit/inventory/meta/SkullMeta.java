// Stand-in for Paper's API: the head part of item meta.
package org.bukkit.inventory.meta;

import org.bukkit.entity.Player;

/**
 * Unlike Bukkit's, doesn't extend ItemMeta and takes a Player, not an OfflinePlayer.
 */
public interface SkullMeta {
    boolean setOwningPlayer(Player owner);
    Player getOwningPlayer();
}

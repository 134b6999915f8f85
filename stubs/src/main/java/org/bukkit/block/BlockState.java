// Stand-in for Paper's API: a snapshot of a block.
package org.bukkit.block;

public interface BlockState {
    Block getBlock();
}

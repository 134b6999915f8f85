// Stand-in for Paper's API: the state of a chest-like block.
package org.bukkit.block;

public interface Container extends BlockState {}

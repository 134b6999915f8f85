// Stand-in for Paper's API: one block position.
package org.bukkit.block;

import org.bukkit.*;
import org.bukkit.block.data.BlockData;

public class Block {
    private final World world;
    private final int x, y, z;

    public Block(World world, int x, int y, int z) { this.world = world; this.x = x; this.y = y; this.z = z; }

    public World getWorld() { return world; }
    public Location getLocation() { return new Location(world, x, y, z); }
    public Block getRelative(int dx, int dy, int dz) { return new Block(world, x + dx, y + dy, z + dz); }
    public BlockData getBlockData() { return world.dataAt(x, y, z); }
    /**
     * The physics flag is ignored, where Paper applies block updates when it is true.
     */
    public void setBlockData(BlockData d, boolean physics) { world.setDataAt(x, y, z, d); }
    public Material getType() { return getBlockData().getMaterial(); }
    public void setType(Material m, boolean physics) { setBlockData(m.createBlockData(), physics); }
    public boolean isPassable() { return !getType().isSolid(); }

    public BlockState getState() {
        Block b = this;
        return getType().isContainer() ? new Container() { public Block getBlock() { return b; } } : () -> b;
    }
}

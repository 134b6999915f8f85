// Stand-in for Paper's API: block data, here just the material.
package org.bukkit.block.data;

import org.bukkit.Material;

public class BlockData {
    private final Material material;

    public BlockData(Material material) { this.material = material; }

    public Material getMaterial() { return material; }
}

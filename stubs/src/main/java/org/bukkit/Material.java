// Stand-in for Paper's API: materials.
package org.bukkit;

import org.bukkit.block.data.BlockData;

public enum Material {
    // kinds: a = air, s = solid block, c = solid container block, p = passable block, i = item
    AIR('a'), BEDROCK('s'), DIRT('s'), GRASS_BLOCK('s'), STONE('s'), COBBLESTONE('s'), IRON_BLOCK('s'),
    SOUL_SAND('s'), TNT('s'), GLASS('s'), CHEST('c'), BARREL('c'), COBWEB('p'), VINE('p'), TURTLE_EGG('p'),
    LIGHTNING_ROD('p'), PLAYER_HEAD('p'), SKELETON_SKULL('p'),
    AMETHYST_SHARD('i'), ARROW('i'), BLAZE_POWDER('i'), BOOK('i'), CLOCK('i'), CROSSBOW('i'), DIAMOND('i'),
    DIAMOND_SWORD('i'), DRAGON_BREATH('i'), EMERALD('i'), ENCHANTED_GOLDEN_APPLE('i'), ENDER_PEARL('i'),
    EXPERIENCE_BOTTLE('i'), FIREWORK_ROCKET('i'), FIRE_CHARGE('i'), GOLDEN_APPLE('i'), GOLD_INGOT('i'),
    GOLD_NUGGET('i'), IRON_NUGGET('i'), IRON_SWORD('i'), IRON_PICKAXE('i'), IRON_HELMET('i'), IRON_CHESTPLATE('i'),
    IRON_LEGGINGS('i'), IRON_BOOTS('i'), MUSIC_DISC_13('i'), NETHERITE_SWORD('i'), PURPLE_DYE('i'),
    RABBIT_FOOT('i'), REDSTONE('i'), SHEARS('i'), STICK('i');

    private final char kind;

    Material(char kind) { this.kind = kind; }

    public boolean isAir() { return kind == 'a'; }
    public boolean isSolid() { return kind == 's' || kind == 'c'; }
    public boolean isContainer() { return kind == 'c'; }
    /**
     * Builds block data for item materials too, where Paper throws IllegalArgumentException
     * because they are not blocks.
     */
    public BlockData createBlockData() { return new BlockData(this); }
}

// Stand-in for the Paper server API, written from the calls the BelroLix plugin makes.
package org.bukkit;

/**
 * Block and item types: those the plugin names, and a few more for worlds and drops.
 */
public enum Material {
    AIR, STONE, DIRT, GRASS_BLOCK, SAND, GRAVEL, COBBLESTONE, OAK_PLANKS, TNT,
    REDSTONE, REDSTONE_WIRE, REPEATER, COMPARATOR, LEVER, OBSERVER, COMMAND_BLOCK,
    HOPPER, CHEST, FURNACE, BLAST_FURNACE, SMOKER, DISPENSER, ENDER_CHEST, BELL,
    DIAMOND, NETHERITE_INGOT, ELYTRA, TOTEM_OF_UNDYING, BEACON, NETHER_STAR, ROTTEN_FLESH, BONE,
    ARROW, PAPER, BOOK, WRITTEN_BOOK, KNOWLEDGE_BOOK, DEBUG_STICK, CLOCK, BLAZE_POWDER, BARRIER, SHIELD,
    GREEN_DYE, YELLOW_DYE, RED_DYE, GREEN_CONCRETE, YELLOW_CONCRETE, RED_CONCRETE, ZOMBIE_HEAD, SKELETON_SKULL,
    BLACK_STAINED_GLASS_PANE, GRAY_STAINED_GLASS_PANE, BLUE_STAINED_GLASS_PANE, GREEN_STAINED_GLASS_PANE;

    /** Whether a block of this type keeps a tile-entity state. */
    public boolean isTileEntity() {
        return switch (this) {
            case HOPPER, CHEST, FURNACE, BLAST_FURNACE, SMOKER, DISPENSER -> true;
            default -> false;
        };
    }
}

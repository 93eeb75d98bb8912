// Stand-in for the Paper API (not served here): the materials that the plug-in's configs name.
package org.bukkit;

public enum Material {
    AIR, STONE, BEDROCK, BARRIER, OBSIDIAN, GLASS, TNT, LAVA_BUCKET, WATER_BUCKET, FLINT_AND_STEEL, ENDER_PEARL,
    END_CRYSTAL, RESPAWN_ANCHOR, COBWEB, DIAMOND_SWORD, IRON_SWORD, CLOCK, MAP, PAPER, COMPASS, EMERALD,
    GRAY_STAINED_GLASS_PANE, RED_STAINED_GLASS_PANE, LIME_DYE, PLAYER_HEAD, OAK_PLANKS, DIRT, GRASS_BLOCK;

    /**
     * Unlike Bukkit, this stub keeps non-word characters, so "stone!" gives null here.
     */
    public static Material matchMaterial(String name) {
        String key = name.toUpperCase(java.util.Locale.ROOT).replace("MINECRAFT:", "").replace(' ', '_');
        for (Material m : values()) if (m.name().equals(key)) return m;
        return null;
    }
}

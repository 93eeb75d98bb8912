// Stand-in for WorldEdit (not served here): the known block types, looked up by id.
package com.sk89q.worldedit.world.block;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class BlockTypes {
    private static final Map<String, BlockType> REGISTRY = new ConcurrentHashMap<>();

    /**
     * Only these five types exist in this stub, so get returns null for every other vanilla id,
     * which WorldEdit registers.
     */
    public static final BlockType AIR = register("minecraft:air");
    public static final BlockType STONE = register("minecraft:stone");
    public static final BlockType BEDROCK = register("minecraft:bedrock");
    public static final BlockType GLASS = register("minecraft:glass");
    public static final BlockType OBSIDIAN = register("minecraft:obsidian");

    private BlockTypes() {}

    private static BlockType register(String id) {
        BlockType type = new BlockType(id);
        REGISTRY.put(id, type);
        return type;
    }

    public static BlockType get(String id) {
        String key = id.toLowerCase(Locale.ROOT);
        return REGISTRY.get(key.indexOf(':') < 0 ? "minecraft:" + key : key);
    }
}

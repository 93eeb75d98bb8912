// Stand-in for WorldEdit (not served here): a world with its own sparse in-memory block store.
package com.sk89q.worldedit.world;

import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldedit.world.block.BlockState;
import com.sk89q.worldedit.world.block.BlockTypes;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A class here, tied to no Bukkit world, while WorldEdit's World is an interface over the
 * platform's real world.
 */
public class World {
    private final String name;
    private final Map<BlockVector3, BlockState> blocks = new ConcurrentHashMap<>();

    public World(String name) { this.name = name; }

    public String getName() { return name; }

    public BlockState getBlock(BlockVector3 position) {
        return blocks.getOrDefault(position, BlockTypes.AIR.getDefaultState());
    }

    public void setBlock(BlockVector3 position, BlockState block) {
        if (block.getBlockType() == BlockTypes.AIR) blocks.remove(position);
        else blocks.put(position, block);
    }
}

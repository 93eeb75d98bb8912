// Stand-in for WorldEdit (not served here): an edit session writing blocks into a world.
package com.sk89q.worldedit;

import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldedit.regions.Region;
import com.sk89q.worldedit.world.World;
import com.sk89q.worldedit.world.block.BlockState;

public class EditSession implements AutoCloseable {
    private final World world;

    EditSession(World world) { this.world = world; }

    /**
     * Writes straight to the world, with no change limit or undo history, unlike WorldEdit.
     */
    public void setBlock(BlockVector3 position, BlockState block) { world.setBlock(position, block); }

    public int setBlocks(Region region, BlockState block) {
        BlockVector3 min = region.getMinimumPoint(), max = region.getMaximumPoint();
        for (int y = min.y(); y <= max.y(); y++)
            for (int z = min.z(); z <= max.z(); z++)
                for (int x = min.x(); x <= max.x(); x++) world.setBlock(BlockVector3.at(x, y, z), block);
        return Math.multiplyExact(Math.multiplyExact(region.getWidth(), region.getHeight()), region.getLength());
    }

    public void flushQueue() {} // changes are applied to the world immediately; nothing is queued

    @Override
    public void close() { flushQueue(); }
}

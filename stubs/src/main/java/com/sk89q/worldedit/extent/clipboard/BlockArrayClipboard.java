// Stand-in for WorldEdit (not served here): a clipboard storing its blocks in an array.
package com.sk89q.worldedit.extent.clipboard;

import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldedit.regions.Region;
import com.sk89q.worldedit.world.block.BlockState;
import com.sk89q.worldedit.world.block.BlockTypes;

/**
 * Holds only block states, while WorldEdit's clipboard also keeps biomes, entities and block NBT.
 */
public class BlockArrayClipboard implements Clipboard {
    private final Region region;
    private final BlockVector3 min, max;
    private final BlockState[] blocks;
    private volatile BlockVector3 origin;

    public BlockArrayClipboard(Region region) {
        this.region = region;
        this.origin = min = region.getMinimumPoint();
        this.max = region.getMaximumPoint();
        this.blocks = new BlockState[Math.toIntExact((long) region.getWidth() * region.getHeight() * region.getLength())];
    }

    @Override public Region getRegion() { return region; }
    @Override public BlockVector3 getOrigin() { return origin; }
    public void setOrigin(BlockVector3 origin) { this.origin = origin; }

    private int index(BlockVector3 p) {
        BlockVector3 d = p.subtract(min);
        boolean inside = d.x() >= 0 && d.y() >= 0 && d.z() >= 0 && p.x() <= max.x() && p.y() <= max.y() && p.z() <= max.z();
        return inside ? d.x() + region.getWidth() * (d.z() + region.getLength() * d.y()) : -1;
    }

    @Override
    public BlockState getBlock(BlockVector3 position) {
        int i = index(position);
        return i >= 0 && blocks[i] != null ? blocks[i] : BlockTypes.AIR.getDefaultState();
    }

    public boolean setBlock(BlockVector3 position, BlockState block) {
        int i = index(position);
        if (i >= 0) blocks[i] = block;
        return i >= 0;
    }
}

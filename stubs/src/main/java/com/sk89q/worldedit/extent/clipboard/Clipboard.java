// Stand-in for WorldEdit (not served here): a copied region of blocks with an origin.
package com.sk89q.worldedit.extent.clipboard;

import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldedit.regions.Region;
import com.sk89q.worldedit.world.block.BlockState;

public interface Clipboard {
    Region getRegion();
    BlockVector3 getOrigin();
    BlockState getBlock(BlockVector3 position);
}

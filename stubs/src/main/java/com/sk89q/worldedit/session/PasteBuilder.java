// Stand-in for WorldEdit (not served here): builds the operation that pastes a clipboard.
package com.sk89q.worldedit.session;

import com.sk89q.worldedit.EditSession;
import com.sk89q.worldedit.extent.clipboard.Clipboard;
import com.sk89q.worldedit.function.operation.Operation;
import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldedit.world.block.BlockState;
import com.sk89q.worldedit.world.block.BlockTypes;

public class PasteBuilder {
    private final Clipboard clipboard;
    private final EditSession editSession;
    private BlockVector3 to = BlockVector3.at(0, 0, 0);
    private boolean ignoreAirBlocks;

    PasteBuilder(Clipboard clipboard, EditSession editSession) {
        this.clipboard = clipboard;
        this.editSession = editSession;
    }

    public PasteBuilder to(BlockVector3 to) { this.to = to; return this; }

    public PasteBuilder ignoreAirBlocks(boolean ignoreAirBlocks) { this.ignoreAirBlocks = ignoreAirBlocks; return this; }

    /**
     * The operation copies block states only, with no rotation or other transform and no entities
     * or biomes, though WorldEdit's paste can apply those.
     */
    public Operation build() {
        BlockVector3 target = to, origin = clipboard.getOrigin(), min = clipboard.getRegion().getMinimumPoint(), max = clipboard.getRegion().getMaximumPoint();
        boolean skipAir = ignoreAirBlocks;
        return () -> {
            for (int y = min.y(); y <= max.y(); y++)
                for (int z = min.z(); z <= max.z(); z++)
                    for (int x = min.x(); x <= max.x(); x++) {
                        BlockVector3 p = BlockVector3.at(x, y, z);
                        BlockState block = clipboard.getBlock(p);
                        if (!skipAir || block.getBlockType() != BlockTypes.AIR) editSession.setBlock(target.add(p.subtract(origin)), block);
                    }
            return null;
        };
    }
}

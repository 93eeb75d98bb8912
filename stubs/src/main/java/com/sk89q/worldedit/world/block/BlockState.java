// Stand-in for WorldEdit (not served here): a block state (only a type here, no properties).
package com.sk89q.worldedit.world.block;

public class BlockState {
    private final BlockType type;

    BlockState(BlockType type) { this.type = type; }

    public BlockType getBlockType() { return type; }

    @Override
    public boolean equals(Object o) { return o instanceof BlockState other && other.type == type; }

    @Override
    public int hashCode() { return type.getId().hashCode(); }
}

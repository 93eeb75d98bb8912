// Stand-in for WorldEdit (not served here): a block type such as minecraft:stone.
package com.sk89q.worldedit.world.block;

public class BlockType {
    private final String id;
    private final BlockState defaultState;

    BlockType(String id) {
        this.id = id;
        this.defaultState = new BlockState(this);
    }

    public String getId() { return id; }

    public BlockState getDefaultState() { return defaultState; }
}

// Stand-in for WorldEdit (not served here): an immutable integer block position.
package com.sk89q.worldedit.math;

public record BlockVector3(int x, int y, int z) {
    public static BlockVector3 at(int x, int y, int z) { return new BlockVector3(x, y, z); }

    public static BlockVector3 at(double x, double y, double z) {
        return new BlockVector3((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
    }

    public BlockVector3 add(BlockVector3 other) { return at(x + other.x, y + other.y, z + other.z); }

    public BlockVector3 subtract(BlockVector3 other) { return at(x - other.x, y - other.y, z - other.z); }
}

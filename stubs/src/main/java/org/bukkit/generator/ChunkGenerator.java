// Stand-in for the Paper API (not served here): a world's chunk generator.
package org.bukkit.generator;

import java.util.Random;
import org.bukkit.World;

public abstract class ChunkGenerator {
    public interface BiomeGrid {}

    public interface ChunkData {}

    public ChunkData generateChunkData(World world, Random random, int x, int z, BiomeGrid biome) {
        return createChunkData(world);
    }

    protected final ChunkData createChunkData(World world) {
        return new ChunkData() {};
    }
}

// Stand-in for the Paper API (not served here): settings for a new world.
package org.bukkit;

import org.bukkit.generator.ChunkGenerator;

public class WorldCreator {
    private final String name;
    private ChunkGenerator generator;
    private boolean structures = true;
    private WorldType type = WorldType.NORMAL;
    private World.Environment environment = World.Environment.NORMAL;

    public WorldCreator(String name) { this.name = name; }

    public String name() { return name; }
    public ChunkGenerator generator() { return generator; }
    public WorldCreator generator(ChunkGenerator generator) { this.generator = generator; return this; }
    public WorldCreator generateStructures(boolean structures) { this.structures = structures; return this; }
    public boolean generateStructures() { return structures; }
    public WorldCreator type(WorldType type) { this.type = type; return this; }
    public WorldType type() { return type; }
    public WorldCreator environment(World.Environment environment) { this.environment = environment; return this; }
    public World.Environment environment() { return environment; }
    public World createWorld() { return Bukkit.createWorld(this); }
}

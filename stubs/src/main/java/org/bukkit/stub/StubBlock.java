// Stand-in for the Paper server (the host, not served here): a block at a position of a world.
package org.bukkit.stub;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;

public record StubBlock(World getWorld, int getX, int getY, int getZ, Material getType) implements Block {
    @Override
    public Location getLocation() { return new Location(getWorld, getX, getY, getZ); }
}

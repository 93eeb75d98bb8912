// Stand-in for the Paper API (not served here): a position in a world.
package org.bukkit;

import java.util.LinkedHashMap;
import java.util.Map;

public class Location implements Cloneable {
    private World world;
    private double x, y, z;
    private float yaw, pitch;

    public Location(World world, double x, double y, double z) { this(world, x, y, z, 0f, 0f); }

    public Location(World world, double x, double y, double z, float yaw, float pitch) {
        this.world = world; this.x = x; this.y = y; this.z = z; this.yaw = yaw; this.pitch = pitch;
    }

    public World getWorld() { return world; }
    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
    public double x() { return x; }
    public double y() { return y; }
    public double z() { return z; }
    public float getYaw() { return yaw; }
    public float getPitch() { return pitch; }
    public int getBlockX() { return (int) Math.floor(x); }
    public int getBlockY() { return (int) Math.floor(y); }
    public int getBlockZ() { return (int) Math.floor(z); }

    public Map<String, Object> serialize() {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("world", world == null ? null : world.getName());
        map.put("x", x); map.put("y", y); map.put("z", z);
        // Pitch and yaw are stored as doubles here, where Paper stores them as floats.
        map.put("pitch", (double) pitch); map.put("yaw", (double) yaw);
        return map;
    }

    public static Location deserialize(Map<String, Object> map) {
        Object world = map.get("world");
        return new Location(world == null ? null : Bukkit.getWorld(world.toString()),
            num(map, "x"), num(map, "y"), num(map, "z"), (float) num(map, "yaw"), (float) num(map, "pitch"));
    }

    private static double num(Map<String, Object> map, String key) {
        Object value = map.get(key);
        return value instanceof Number ? ((Number) value).doubleValue() : 0.0;
    }

    @Override
    public Location clone() { return new Location(world, x, y, z, yaw, pitch); }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Location)) return false;
        Location l = (Location) o;
        return world == l.world && x == l.x && y == l.y && z == l.z && yaw == l.yaw && pitch == l.pitch;
    }

    /**
     * The world is left out of the hash in this stub, unlike Paper, whose Location hash also
     * covers the world.
     */
    @Override
    public int hashCode() { return java.util.Objects.hash(x, y, z, yaw, pitch); }

    @Override
    public String toString() {
        return "Location{world=" + (world == null ? null : world.getName()) + ",x=" + x + ",y=" + y + ",z=" + z + ",yaw=" + yaw + ",pitch=" + pitch + "}";
    }
}

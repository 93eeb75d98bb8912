// Stand-in for the Paper API (not served here): a section of a configuration, read and written by dotted paths.
package org.bukkit.configuration;

import java.util.List;
import java.util.Set;
import org.bukkit.Location;

public interface ConfigurationSection {
    Set<String> getKeys(boolean deep);
    boolean contains(String path);
    Object get(String path);
    Object get(String path, Object def);
    void set(String path, Object value);
    String getString(String path);
    String getString(String path, String def);
    int getInt(String path);
    int getInt(String path, int def);
    List<String> getStringList(String path);
    ConfigurationSection getConfigurationSection(String path);
    Location getLocation(String path);
}

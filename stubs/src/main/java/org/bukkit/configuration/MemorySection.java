// Stand-in for the Paper API (not served here): a configuration section held in memory.
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.bukkit.Location;

public class MemorySection implements ConfigurationSection {
    protected final Map<String, Object> map = new LinkedHashMap<>();

    @Override
    public Set<String> getKeys(boolean deep) {
        Set<String> keys = new LinkedHashSet<>();
        map.forEach((key, value) -> {
            keys.add(key);
            if (deep && value instanceof ConfigurationSection) {
                for (String sub : ((ConfigurationSection) value).getKeys(true)) keys.add(key + "." + sub);
            }
        });
        return keys;
    }

    @Override
    public boolean contains(String path) { return get(path) != null; }

    @Override
    public Object get(String path) { return get(path, null); }

    @Override
    public Object get(String path, Object def) {
        // An empty path looks up the key "" and so gives def, while Paper returns the section
        // itself.
        int dot = path.indexOf('.');
        if (dot < 0) return map.getOrDefault(path, def);
        Object child = map.get(path.substring(0, dot));
        return child instanceof ConfigurationSection ? ((ConfigurationSection) child).get(path.substring(dot + 1), def) : def;
    }

    @Override
    public void set(String path, Object value) {
        int dot = path.indexOf('.');
        if (dot < 0) {
            // A Map value becomes a nested MemorySection in this stub, whereas Paper's set stores
            // the map as given.
            if (value == null) map.remove(path);
            else map.put(path, value instanceof Map ? section((Map<?, ?>) value) : value);
            return;
        }
        String head = path.substring(0, dot);
        Object child = map.get(head);
        if (!(child instanceof ConfigurationSection)) {
            if (value == null) return;
            child = new MemorySection();
            map.put(head, child);
        }
        ((ConfigurationSection) child).set(path.substring(dot + 1), value);
    }

    protected static MemorySection section(Map<?, ?> values) {
        MemorySection section = new MemorySection();
        values.forEach((key, value) -> section.set(String.valueOf(key), value));
        return section;
    }

    @Override
    public String getString(String path) { return getString(path, null); }

    @Override
    public String getString(String path, String def) {
        Object value = get(path);
        return value == null || value instanceof ConfigurationSection ? def : value.toString();
    }

    @Override
    public int getInt(String path) { return getInt(path, 0); }

    @Override
    public int getInt(String path, int def) {
        Object value = get(path);
        return value instanceof Number ? ((Number) value).intValue() : def;
    }

    @Override
    public List<String> getStringList(String path) {
        List<String> list = new ArrayList<>();
        // Any non-null item is kept as its toString, while Paper keeps only strings and primitive
        // wrappers.
        if (get(path) instanceof List) for (Object item : (List<?>) get(path)) if (item != null) list.add(item.toString());
        return list;
    }

    @Override
    public ConfigurationSection getConfigurationSection(String path) {
        Object value = get(path);
        return value instanceof ConfigurationSection ? (ConfigurationSection) value : null;
    }

    @Override
    public Location getLocation(String path) {
        Object value = get(path);
        return value instanceof Location ? (Location) value : null;
    }
}

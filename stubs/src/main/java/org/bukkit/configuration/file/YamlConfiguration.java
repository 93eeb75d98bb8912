// Stand-in for the Paper API (not served here): a YAML configuration; SnakeYAML reads and writes it, locations as serialized maps.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.bukkit.Location;
import org.bukkit.configuration.ConfigurationSection;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration extends FileConfiguration {
    private static final String TYPE_KEY = "==";

    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration config = new YamlConfiguration();
        try {
            if (file.exists()) config.load(file);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return config;
    }

    @Override
    public void loadFromString(String contents) throws IOException {
        map.clear();
        Object root;
        try {
            root = new Yaml().load(contents);
        } catch (RuntimeException e) {
            // Bad YAML surfaces as IOException here, where Paper throws
            // InvalidConfigurationException.
            throw new IOException(e);
        }
        if (root instanceof Map) ((Map<?, ?>) root).forEach((key, value) -> set(String.valueOf(key), read(value)));
    }

    private static Object read(Object value) {
        if (value instanceof Map) {
            Map<?, ?> values = (Map<?, ?>) value;
            // Only maps tagged with Location's class name are turned back into objects; Paper does
            // this for any registered serializable type.
            if (Location.class.getName().equals(values.get(TYPE_KEY))) {
                @SuppressWarnings("unchecked") Map<String, Object> fields = (Map<String, Object>) values;
                return Location.deserialize(fields);
            }
            Map<String, Object> copy = new LinkedHashMap<>();
            values.forEach((key, child) -> copy.put(String.valueOf(key), read(child)));
            return copy;
        }
        return value;
    }

    @Override
    public String saveToString() {
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        return new Yaml(options).dump(write(this));
    }

    private static Object write(Object value) {
        if (value instanceof ConfigurationSection) {
            ConfigurationSection section = (ConfigurationSection) value;
            Map<String, Object> out = new LinkedHashMap<>();
            for (String key : section.getKeys(false)) out.put(key, write(section.get(key)));
            return out;
        }
        if (value instanceof Location) {
            Map<String, Object> out = new LinkedHashMap<>();
            out.put(TYPE_KEY, Location.class.getName());
            out.putAll(((Location) value).serialize());
            return out;
        }
        if (value instanceof List) {
            List<Object> out = new ArrayList<>();
            for (Object item : (List<?>) value) out.add(write(item));
            return out;
        }
        return value;
    }
}

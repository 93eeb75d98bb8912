// Stand-in for the Paper API (not served here): the contents of a plug-in's plugin.yml.
package org.bukkit.plugin;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.yaml.snakeyaml.Yaml;

public class PluginDescriptionFile {
    private final String name;
    private final String main;
    private final String version;
    private final List<String> authors = new ArrayList<>();

    public PluginDescriptionFile(InputStream stream) {
        Map<?, ?> map = new Yaml().load(stream);
        // A missing key becomes the text "null", while Paper rejects a plugin.yml without name,
        // main or version.
        name = String.valueOf(map.get("name"));
        main = String.valueOf(map.get("main"));
        version = String.valueOf(map.get("version"));
        if (map.get("author") != null) authors.add(map.get("author").toString());
        if (map.get("authors") instanceof List) for (Object author : (List<?>) map.get("authors")) authors.add(author.toString());
    }

    public String getName() { return name; }
    public String getMain() { return main; }
    public String getVersion() { return version; }
    public List<String> getAuthors() { return authors; }
    public String getFullName() { return name + " v" + version; }
}

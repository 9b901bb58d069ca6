/*
 * Stand-in for the Bukkit API's YamlConfiguration, on SnakeYAML.
 */
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration extends FileConfiguration {

    private static Yaml yaml() {
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        options.setIndent(2);
        options.setWidth(4096);
        return new Yaml(options);
    }

    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration config = new YamlConfiguration();
        if (file.exists()) {
            try {
                config.loadFromString(Files.readString(file.toPath(), StandardCharsets.UTF_8));
            } catch (IOException e) {
                // A read error throws here, and so does malformed YAML from SnakeYAML, while
                // Bukkit's loadConfiguration logs these and returns an empty configuration.
                throw new IllegalStateException("Cannot load " + file, e);
            }
        }
        return config;
    }

    public static YamlConfiguration loadConfiguration(Reader reader) {
        YamlConfiguration config = new YamlConfiguration();
        config.map = toStringKeys(yaml().load(reader));
        return config;
    }

    @Override
    public void loadFromString(String contents) {
        map = toStringKeys(yaml().load(contents));
    }

    @Override
    public String saveToString() {
        return map.isEmpty() ? "" : yaml().dump(map);
    }

    /**
     * YAML keys such as 1 come back as numbers; the paths here are strings.
     */
    private static Map<String, Object> toStringKeys(Object loaded) {
        Map<String, Object> result = new LinkedHashMap<>();
        // A document whose top level is not a map loads as empty, while Bukkit's loadFromString
        // throws.
        if (!(loaded instanceof Map)) return result;
        for (Map.Entry<?, ?> entry : ((Map<?, ?>) loaded).entrySet()) {
            Object value = entry.getValue() instanceof Map ? toStringKeys(entry.getValue()) : entry.getValue();
            result.put(String.valueOf(entry.getKey()), value);
        }
        return result;
    }
}

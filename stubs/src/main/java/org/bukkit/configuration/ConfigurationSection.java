/*
 * Stand-in for the Bukkit API's configuration sections: a map of nested maps read by dotted paths
 * ("a.b.c"). A value missing here is looked up in the defaults at the same path.
 */
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ConfigurationSection {

    protected Map<String, Object> map;
    protected ConfigurationSection defaults;

    public ConfigurationSection(Map<String, Object> map, ConfigurationSection defaults) {
        this.map = map;
        this.defaults = defaults;
    }

    /**
     * The map that holds the last part of the path, or null; with create, missing maps are added.
     */
    @SuppressWarnings("unchecked")
    private Map<String, Object> parent(String path, boolean create) {
        Map<String, Object> current = map;
        String[] parts = path.split("\\.");
        for (int i = 0; i < parts.length - 1; i++) {
            Object next = current.get(parts[i]);
            if (!(next instanceof Map)) {
                if (!create) return null;
                next = new LinkedHashMap<String, Object>();
                current.put(parts[i], next);
            }
            current = (Map<String, Object>) next;
        }
        return current;
    }

    private static String last(String path) {
        return path.substring(path.lastIndexOf('.') + 1);
    }

    public Object get(String path) {
        Map<String, Object> parent = parent(path, false);
        Object value = parent == null ? null : parent.get(last(path));
        if (value == null && defaults != null) return defaults.get(path);
        return value;
    }

    /**
     * Looks in the defaults before falling back to def, while Bukkit's get(path, def) skips the
     * defaults.
     */
    public Object get(String path, Object def) {
        Object value = get(path);
        return value == null ? def : value;
    }

    public void set(String path, Object value) {
        Map<String, Object> parent = parent(path, true);
        if (value == null) {
            parent.remove(last(path));
        } else {
            parent.put(last(path), value);
        }
    }

    /**
     * Counts default values as set, while Bukkit's isSet ignores them unless copyDefaults is on.
     */
    public boolean isSet(String path) {
        return get(path) != null;
    }

    public String getString(String path) {
        return getString(path, null);
    }

    public String getString(String path, String def) {
        Object value = get(path, def);
        return value == null ? null : value.toString();
    }

    public int getInt(String path) {
        return getInt(path, 0);
    }

    public int getInt(String path, int def) {
        Object value = get(path);
        return value instanceof Number ? ((Number) value).intValue() : def;
    }

    public long getLong(String path) {
        return getLong(path, 0);
    }

    public long getLong(String path, long def) {
        Object value = get(path);
        return value instanceof Number ? ((Number) value).longValue() : def;
    }

    public boolean getBoolean(String path) {
        return getBoolean(path, false);
    }

    public boolean getBoolean(String path, boolean def) {
        Object value = get(path);
        return value instanceof Boolean ? (Boolean) value : def;
    }

    public List<?> getList(String path) {
        Object value = get(path);
        return value instanceof List ? (List<?>) value : null;
    }

    public List<String> getStringList(String path) {
        List<String> list = new ArrayList<>();
        List<?> values = getList(path);
        if (values != null) {
            // Keeps every element, including null and maps, while Bukkit's getStringList keeps
            // only strings and primitive wrappers.
            for (Object value : values) list.add(String.valueOf(value));
        }
        return list;
    }

    public boolean isConfigurationSection(String path) {
        return get(path) instanceof Map;
    }

    @SuppressWarnings("unchecked")
    public ConfigurationSection getConfigurationSection(String path) {
        Map<String, Object> parent = parent(path, false);
        Object value = parent == null ? null : parent.get(last(path));
        ConfigurationSection sectionDefaults = defaults == null ? null : defaults.getConfigurationSection(path);
        if (value instanceof Map) return new ConfigurationSection((Map<String, Object>) value, sectionDefaults);
        // When only the defaults hold a section at this path, this returns that section itself, so
        // set() on it writes to the defaults; Bukkit creates a new section instead.
        return sectionDefaults;
    }

    /**
     * The keys of this section and of its defaults; deep adds the dotted paths of nested keys.
     */
    public Set<String> getKeys(boolean deep) {
        Set<String> keys = new LinkedHashSet<>();
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            keys.add(entry.getKey());
            if (deep && entry.getValue() instanceof Map) {
                for (String key : getConfigurationSection(entry.getKey()).getKeys(true)) {
                    keys.add(entry.getKey() + "." + key);
                }
            }
        }
        // Always adds the defaults' keys, while Bukkit adds them only when copyDefaults is on.
        if (defaults != null) keys.addAll(defaults.getKeys(deep));
        return keys;
    }
}

/*
 * Stand-in for the Bukkit API's FileConfiguration: a root section that can be loaded, saved and
 * given defaults. With options().copyDefaults(true), saving writes the missing default keys too.
 */
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;

public abstract class FileConfiguration extends ConfigurationSection {

    private final Options options = new Options();

    protected FileConfiguration() {
        super(new LinkedHashMap<>(), null);
    }

    public Options options() {
        return options;
    }

    /**
     * Accepts null, which clears the defaults, while Bukkit's setDefaults rejects null.
     */
    public void setDefaults(FileConfiguration defaults) {
        this.defaults = defaults;
    }

    public abstract String saveToString();

    public abstract void loadFromString(String contents);

    public void save(File file) throws IOException {
        if (options.copyDefaults && defaults != null) copyDefaults(defaults.getKeys(true));
        file.getAbsoluteFile().getParentFile().mkdirs();
        Files.writeString(file.toPath(), saveToString(), StandardCharsets.UTF_8);
    }

    private void copyDefaults(Iterable<String> paths) {
        for (String path : paths) {
            Object value = defaults.get(path);
            if (!(value instanceof Map) && !isSetHere(path)) set(path, value);
        }
    }

    private boolean isSetHere(String path) {
        ConfigurationSection saved = defaults;
        defaults = null;
        boolean set = isSet(path);
        defaults = saved;
        return set;
    }

    public static class Options {
        private boolean copyDefaults;

        public Options copyDefaults(boolean value) {
            this.copyDefaults = value;
            return this;
        }
    }
}

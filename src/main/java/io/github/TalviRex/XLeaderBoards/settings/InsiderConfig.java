/*
 * Keeps one plugin YAML file in memory. The constructor copies the jar's default out and then
 * loads the file from disk. reload replaces the held configuration with what is on disk, and save
 * writes the held configuration back. A value given to set therefore lasts only if save is called
 * before the next reload. Every getter reads the configuration loaded last.
 */
package io.github.TalviRex.XLeaderBoards.settings;

import io.github.TalviRex.XLeaderBoards.XLeaderBoard;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import lombok.Getter;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * A YAML file <name>.yml in the data folder. When the jar holds a file of that name, it is written
 * there first if missing, or every time with replace. With colored, getString turns '&' colour
 * codes into '§' codes.
 */
public class InsiderConfig {

    private final XLeaderBoard plugin;
    private final String fileName;
    private final File file;
    private final boolean colored;

    @Getter
    private FileConfiguration config;

    public InsiderConfig(XLeaderBoard plugin, String name, boolean colored, boolean replace) {
        this.plugin = plugin;
        this.fileName = name + ".yml";
        this.file = new File(plugin.getDataFolder(), fileName);
        this.colored = colored;
        // The jar entry is opened only to test that it exists, and try-with-resources closes it;
        // saveResource does the copying. The null check skips files the jar lacks, for which
        // saveResource would throw.
        try (InputStream resource = plugin.getResource(fileName)) {
            if (resource != null) plugin.saveResource(fileName, replace);
        } catch (IOException exception) {
            plugin.getLogger().warning("Could not read " + fileName + " from the jar: " + exception.getMessage());
        }
        // Loading runs even when nothing was copied; a file missing from disk gives an empty
        // configuration.
        reload();
    }

    public void reload() {
        this.config = YamlConfiguration.loadConfiguration(file);
    }

    public void save() {
        try {
            config.save(file);
        } catch (IOException exception) {
            plugin.getLogger().warning("Could not save " + fileName + ": " + exception.getMessage());
        }
    }

    public void set(String path, Object value) {
        config.set(path, value);
    }

    public String getString(String path) {
        String value = config.getString(path);
        // A missing path stays null. Colour codes are translated only when the file was opened
        // with colored.
        return value != null && colored ? plugin.getColorUtils().color(value) : value;
    }

    public boolean getBoolean(String path) {
        // A missing path gives false.
        return config.getBoolean(path);
    }

    public boolean getBoolean(String path, boolean def) {
        return config.getBoolean(path, def);
    }

    public long getLong(String path, long def) {
        return config.getLong(path, def);
    }

    /**
     * Gives the same result as getLong(path, def).
     */
    public long getLongOrDefault(String path, long def) {
        return getLong(path, def);
    }

    public List<String> getList(String path) {
        // Strings come back without colour translation even when colored is set; a missing path
        // gives an empty list.
        return config.getStringList(path);
    }
}

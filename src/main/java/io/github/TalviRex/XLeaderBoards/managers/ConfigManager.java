/*
 * Copies the plugin's main configuration values into fields each time load runs, and other code
 * reads them back through the generated getters instead of querying the configuration; the fields
 * change only when load is called again.
 */
package io.github.TalviRex.XLeaderBoards.managers;

import io.github.TalviRex.XLeaderBoards.XLeaderBoard;

import lombok.Getter;

/**
 * Lombok generates a getter for every field, with an is prefix for the booleans, such as isDebug
 * and isSaveTopOnUpdate.
 */
@Getter
public class ConfigManager {

    private boolean debug;

    private int maxBulkSize;
    private int maxCachedTopEntries;

    private int ticksBetweenUpdates;

    private int maxResetBulkSize;

    private int dailyMinutes;
    private int weeklyMinutes;
    private int monthlyHours;
    private int permanentHours;

    private boolean checkUpdates;

    private String databaseType;

    private String dailyResetTime;
    private String weeklyResetTime;
    private String monthlyResetTime;

    private boolean saveTopOnUpdate;

    public void load() {
        final XLeaderBoard plugin = XLeaderBoard.getInstance();

        // Without a value in the file or its defaults, getBoolean yields false and getInt yields 0
        // for these keys.
        this.checkUpdates = plugin.getConfig().getBoolean("check-updates");
        this.debug = plugin.getConfig().getBoolean("debug");

        this.maxBulkSize = plugin.getConfig().getInt("optimizations.max-bulk-size");
        this.maxCachedTopEntries = plugin.getConfig().getInt("optimizations.cached-top-entries");
        this.ticksBetweenUpdates = plugin.getConfig().getInt("optimizations.ticks-between-updates");
        this.maxResetBulkSize = plugin.getConfig().getInt("optimizations.max-reset-bulk-size");

        // The daily and weekly update intervals are read as minutes, while monthly and permanent
        // are read as hours, so each caller must convert with its own unit.
        this.dailyMinutes = plugin.getConfig().getInt("topUpdates.daily.minutes");
        this.weeklyMinutes = plugin.getConfig().getInt("topUpdates.weekly.minutes");
        this.monthlyHours = plugin.getConfig().getInt("topUpdates.monthly.hours");
        this.permanentHours = plugin.getConfig().getInt("topUpdates.permanent.hours");

        this.saveTopOnUpdate = plugin.getConfig().getBoolean("optimizations.save-top-on-update");

        this.databaseType = plugin.getConfig().getString("databases.databaseType");

        // The HH:mm:ss time of day at which each period resets, as setresettime writes it.
        this.dailyResetTime = plugin.getConfig().getString("topResets.daily.time", "17:00:00");
        this.weeklyResetTime = plugin.getConfig().getString("topResets.weekly.time", "17:00:00");
        this.monthlyResetTime = plugin.getConfig().getString("topResets.monthly.time", "17:00:00");
    }

}

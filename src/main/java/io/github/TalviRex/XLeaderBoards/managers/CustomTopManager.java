/*
 * Runs time-boxed custom leaderboards defined in the "custom_tops" config file. load() cancels any
 * earlier timer, reloads the file, rebuilds the top map, replaces the worker pool and starts a
 * repeating async check, 20 ticks after start and then every 1200 ticks (one minute at 20 ticks
 * per second). Each check moves a top through activation, periodic ranking refreshes run on the
 * pool, and a single finalization that pays rewards from the last stored board. Runtime flags are
 * written back through saveCustomTop. The config, pool and timer stay null until load() has run,
 * so load() must come before any other call.
 */
package io.github.TalviRex.XLeaderBoards.managers;

import com.google.common.util.concurrent.ListeningExecutorService;
import com.google.common.util.concurrent.MoreExecutors;

import io.github.TalviRex.XLeaderBoards.XLeaderBoard;
import io.github.TalviRex.XLeaderBoards.hooks.tasks.TaskCanceller;
import io.github.TalviRex.XLeaderBoards.libs.bson.Document;
import io.github.TalviRex.XLeaderBoards.settings.InsiderConfig;
import io.github.TalviRex.XLeaderBoards.tops.CustomTop;
import io.github.TalviRex.XLeaderBoards.tops.TopData;

import java.text.SimpleDateFormat;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import lombok.Getter;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public class CustomTopManager {

    private final XLeaderBoard plugin;
    /**
     * One pattern serves both to parse the stored start and end strings in loadCustomTops and to
     * format them in createCustomTop, so what create writes, load can read back.
     */
    private final SimpleDateFormat dateFormat;

    /**
     * Both maps are used by the timer, the pool and commands at once, so they are concurrent.
     */
    @Getter
    private final ConcurrentHashMap<String, CustomTop> customTops;
    @Getter
    private final ConcurrentHashMap<String, Document> customTopData;
    /**
     * Created on the first load and only reloaded on later ones.
     */
    private InsiderConfig customTopsConfig;
    private ListeningExecutorService customTopExecutor;
    private TaskCanceller updateTask;

    public CustomTopManager() {
        this.plugin = XLeaderBoard.getInstance();
        this.dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
        this.customTops = new ConcurrentHashMap<>();
        this.customTopData = new ConcurrentHashMap<>();
    }

    public void load() {
        // The old timer is stopped before the map is cleared, so it is not scanning tops while
        // they are rebuilt.
        if (updateTask != null) updateTask.cancel();
        if (customTopsConfig == null) {
            customTopsConfig = new InsiderConfig(plugin, "custom_tops", false, false);
        } else {
            customTopsConfig.reload();
        }

        // Tops removed from the file are dropped here. customTopData is not cleared, so boards
        // cached under "custom_<id>" stay across a reload.
        customTops.clear();
        loadCustomTops();

        // 1 core thread, at most 4. With a bounded queue, extra threads start only once 1024
        // tasks are waiting, so below that tasks run one at a time in submit order: an update
        // queued before a payout stores its board first. Past that, execute throws
        // RejectedExecutionException. The pool of an earlier load finishes its queued work and
        // ends.
        if (customTopExecutor != null) customTopExecutor.shutdown();
        customTopExecutor = MoreExecutors.listeningDecorator(new ThreadPoolExecutor(
            1, 4, 0L, TimeUnit.MILLISECONDS,
            new ArrayBlockingQueue<>(1024)
        ));

        updateTask = plugin.getStellarTaskHook(this::checkAndUpdateCustomTops).runTaskTimerAsynchronously(20L, 1200L);
    }

    private void loadCustomTops() {
        // With no "custom_tops" section nothing loads and no warning is logged.
        if (!customTopsConfig.getConfig().isConfigurationSection("custom_tops")) return;

        // getKeys(false) gives only the direct children, so each key is one top id.
        for (String customTopId : customTopsConfig.getConfig().getConfigurationSection("custom_tops").getKeys(false)) {
            try {
                String path = "custom_tops." + customTopId;

                String name = customTopsConfig.getConfig().getString(path + ".name");
                String displayName = customTopsConfig.getConfig().getString(path + ".display_name", name);
                String startTimeStr = customTopsConfig.getConfig().getString(path + ".start_time");
                String endTimeStr = customTopsConfig.getConfig().getString(path + ".end_time");

                // A missing or malformed date makes parse throw. The catch below then skips only
                // this top and the loop goes on with the rest.
                long startTime = dateFormat.parse(startTimeStr).getTime();
                long endTime = dateFormat.parse(endTimeStr).getTime();
                // With no interval set, updates fall due every 30 minutes.
                int updateInterval = customTopsConfig.getConfig().getInt(path + ".update_interval_minutes", 30);

                boolean active = customTopsConfig.getBoolean(path + ".active", false);
                boolean rewardsGiven = customTopsConfig.getBoolean(path + ".rewards_given", false);
                long lastUpdate = customTopsConfig.getLong(path + ".last_update", 0);
                long nextUpdate = customTopsConfig.getLong(path + ".next_update", 0);

                CustomTop customTop = new CustomTop(customTopId, name, displayName, startTime, endTime);
                customTop.setUpdateIntervalMinutes(updateInterval);
                customTop.setActive(active);
                customTop.setRewardsGiven(rewardsGiven);
                customTop.setLastUpdate(lastUpdate);
                customTop.setNextUpdate(nextUpdate);

                customTops.put(customTopId, customTop);
                plugin.getLogger().info("Loaded custom top: " + customTopId + " (" + displayName + ")");

            } catch (Exception e) {
                plugin.getLogger().warning("Failed to load custom top: " + customTopId);
                e.printStackTrace();
            }
        }
    }

    private void checkAndUpdateCustomTops() {
        for (CustomTop customTop : customTops.values()) {
            long now = System.currentTimeMillis();

            // Activation happens once, when the stored flag is off, the rewards are not yet given
            // and isCurrentlyActive() is true. activateCustomTop also queues the first ranking update.
            if (!customTop.isActive() && customTop.isCurrentlyActive() && !customTop.isRewardsGiven()) {
                activateCustomTop(customTop);
            }

            // This also runs in the same pass as an activation. activateCustomTop has just moved
            // nextUpdate one interval ahead.
            if (customTop.isActive() && customTop.shouldUpdate()) {
                updateCustomTopRankings(customTop);
            }

            // finalizeCustomTop sets rewardsGiven before queuing any work, so later timer passes
            // cannot finalize the same top again.
            if (customTop.isActive() && customTop.hasFinished() && !customTop.isRewardsGiven()) {
                finalizeCustomTop(customTop);
            }
        }
    }

    private void activateCustomTop(CustomTop customTop) {
        customTop.setActive(true);
        // For a 30-minute interval this is now + 30 × 60 × 1000 = now + 1,800,000 ms. The 60L
        // keeps the product in long arithmetic.
        customTop.setNextUpdate(System.currentTimeMillis() + (customTop.getUpdateIntervalMinutes() * 60L * 1000L));

        // The active flag is saved before the first update is queued, so a restart does not
        // activate the top again.
        saveCustomTop(customTop);

        plugin.getLogger().info("Activated custom top: " + customTop.getId());

        updateCustomTopRankings(customTop);
    }

    private void updateCustomTopRankings(CustomTop customTop) {
        // The whole refresh runs on the pool. The player manager's forceSave is called before the
        // top is read.
        customTopExecutor.execute(() -> {
            plugin.getPlayerManager().forceSave();

            int maxEntries = plugin.getConfigManager().getMaxCachedTopEntries();
            // A board is read only when the top's name matches a loaded TopData entry. Either way
            // the timestamps below still advance.
            TopData topData = plugin.getTopManager().getTopData().get(customTop.getName());
            if (topData != null) {
                // The cache key uses the top's id, while the database path uses its name. Two tops
                // with the same name therefore read the same "data.custom.<name>" data but cache
                // under separate keys.
                String key = "custom_" + customTop.getId();
                String path = "data.custom." + customTop.getName();
                Document topDocument = plugin.getLeaderDatabase().getTopRepository().getTop(path, maxEntries);
                customTopData.put(key, topDocument);

                String rankingPath = "data.ranking.custom_" + customTop.getId();
                plugin.getLeaderDatabase().getTopRepository().updateRanking("custom_tops", path, rankingPath);

                plugin.sendDebugMessage("Updated custom top rankings: " + customTop.getId());
            }
            // The timestamps are set even when no board was read, so shouldUpdate is not met again
            // on every timer pass.
            customTop.setLastUpdate(System.currentTimeMillis());
            customTop.setNextUpdate(System.currentTimeMillis() + (customTop.getUpdateIntervalMinutes() * 60L * 1000L));

            saveCustomTop(customTop);
        });
    }

    private void finalizeCustomTop(CustomTop customTop) {
        // The flags are flipped and saved on the caller's thread, ahead of the queued reward work.
        customTop.setActive(false);
        customTop.setRewardsGiven(true);
        saveCustomTop(customTop);

        plugin.getLogger().info("Finalizing custom top: " + customTop.getId());

        customTopExecutor.execute(() -> {
            String key = "custom_" + customTop.getId();
            // This reads the board stored by the last update. If no update ever stored one, no
            // rewards are paid, but online players' rankings are still reloaded.
            Document topDocument = customTopData.get(key);

            if (topDocument != null) {
                plugin.getRewardManager().checkTopRewards(customTop.getName(), topDocument);
            }

            for (Player player : Bukkit.getOnlinePlayers()) {
                if (player.isOnline()) {
                    plugin.getPlayerManager().loadPlayerRanking(player);
                }
            }
        });
    }

    /**
     * Writes only the runtime fields; name, dates and interval are left as configured. The timer,
     * the pool and commands write the file one at a time.
     */
    private synchronized void saveCustomTop(CustomTop customTop) {
        String path = "custom_tops." + customTop.getId();
        customTopsConfig.set(path + ".active", customTop.isActive());
        customTopsConfig.set(path + ".rewards_given", customTop.isRewardsGiven());
        customTopsConfig.set(path + ".last_update", customTop.getLastUpdate());
        customTopsConfig.set(path + ".next_update", customTop.getNextUpdate());
        customTopsConfig.save();
    }

    /**
     * The new entry gets all fields, with the runtime ones zeroed, so it starts inactive. The next
     * timer pass activates it once its window is open. Reusing an id overwrites both the file
     * entry and the map value.
     */
    public synchronized void createCustomTop(String id, String name, String displayName,
                                long startTime, long endTime, int updateIntervalMinutes) {
        String path = "custom_tops." + id;

        customTopsConfig.set(path + ".name", name);
        customTopsConfig.set(path + ".display_name", displayName);
        customTopsConfig.set(path + ".start_time", dateFormat.format(startTime));
        customTopsConfig.set(path + ".end_time", dateFormat.format(endTime));
        customTopsConfig.set(path + ".update_interval_minutes", updateIntervalMinutes);
        customTopsConfig.set(path + ".active", false);
        customTopsConfig.set(path + ".rewards_given", false);
        customTopsConfig.set(path + ".last_update", 0);
        customTopsConfig.set(path + ".next_update", 0);

        customTopsConfig.save();

        CustomTop customTop = new CustomTop(id, name, displayName, startTime, endTime);
        customTop.setUpdateIntervalMinutes(updateIntervalMinutes);

        customTops.put(id, customTop);

        plugin.getLogger().info("Created custom top: " + id);
    }

    /**
     * The top is removed from the map, the board cache and the file; setting the section to null
     * removes it from the config.
     */
    public synchronized void deleteCustomTop(String id) {
        customTops.remove(id);
        customTopData.remove("custom_" + id);

        customTopsConfig.set("custom_tops." + id, null);
        customTopsConfig.save();

        plugin.getLogger().info("Deleted custom top: " + id);
    }

    /**
     * The call is ignored for unknown or inactive tops. For an active top, the refresh is queued
     * like a timed one.
     */
    public void forceUpdateCustomTop(String id) {
        CustomTop customTop = customTops.get(id);
        if (customTop != null && customTop.isActive()) {
            updateCustomTopRankings(customTop);
        }
    }

    /**
     * Without rewards, the same flags are set as in finalizeCustomTop, but nothing is queued.
     * rewardsGiven = true keeps the timer from activating the top again.
     */
    public void forceEndCustomTop(String id, boolean giveRewards) {
        CustomTop customTop = customTops.get(id);
        if (customTop != null && customTop.isActive()) {
            if (giveRewards) {
                finalizeCustomTop(customTop);
            } else {
                customTop.setActive(false);
                customTop.setRewardsGiven(true);
                saveCustomTop(customTop);
            }
        }
    }

    public void shutdown() {
        if (updateTask != null) {
            updateTask.cancel();
        }
        if (customTopExecutor != null) {
            // shutdown lets already queued tasks finish but does not wait for them.
            customTopExecutor.shutdown();
        }
    }

}

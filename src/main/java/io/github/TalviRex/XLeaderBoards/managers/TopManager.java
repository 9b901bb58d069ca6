/*
 * Keeps leaderboards for each configured top in four periods (daily, weekly, monthly, permanent)
 * and drives their rebuilds and resets from one repeating timer. load reads the saved schedule
 * into topDate, rebuilds topData from the plugin config and starts a fresh two-thread pool and
 * timer; it must run before the other methods, as the pool, schedule and config are unset until
 * then. On each tick updateTops refreshes the cached boards in tops, and update compares each
 * scheduled time in topDate with now, moving it forward and queuing a reset or ranking rebuild
 * when it has passed. Resets pay rewards from the cached boards before the repository clears the
 * period's data, and saveDateTop writes the schedule back under the same keys load reads.
 */
package io.github.TalviRex.XLeaderBoards.managers;

import com.google.common.util.concurrent.ListeningExecutorService;
import com.google.common.util.concurrent.MoreExecutors;

import io.github.TalviRex.XLeaderBoards.XLeaderBoard;
import io.github.TalviRex.XLeaderBoards.hooks.tasks.TaskCanceller;
import io.github.TalviRex.XLeaderBoards.libs.bson.Document;
import io.github.TalviRex.XLeaderBoards.settings.InsiderConfig;
import io.github.TalviRex.XLeaderBoards.tops.Ranking;
import io.github.TalviRex.XLeaderBoards.tops.TopData;
import io.github.TalviRex.XLeaderBoards.tops.TopDate;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import lombok.Getter;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public class TopManager {

    private final XLeaderBoard plugin;
    /**
     * kk is hour of day from 1 to 24. Parsing reset times such as "17:00:00" and the hour values
     * built below depends on this pattern.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy kk:mm:ss");

    /**
     * Both maps are read and written by the timer, the pools and commands at once, so they are
     * concurrent.
     */
    @Getter
    private final ConcurrentHashMap<String, TopData> topData;
    /**
     * Cached boards keyed as period_name, such as daily_kills, each holding at most the configured
     * number of cached entries. They are rebuilt by updateTops and the ranking methods and read by
     * resetDateTop to pay rewards.
     */
    @Getter
    private final ConcurrentHashMap<String, Document> tops;

    /**
     * The tops file that holds the schedule. It is created on the first load and only reloaded
     * after that, so later loads reread the same file.
     */
    private InsiderConfig topsConfig;

    /**
     * Ten timestamps in milliseconds: the next reset and the last reset for daily, weekly and
     * monthly, and the next ranking rebuild for all four periods. update moves them forward in
     * memory and saveDateTop writes them out.
     */
    @Getter
    private TopDate topDate;

    /**
     * Replaced on every load. Reset and rebuild tasks queued by update run here, off the timer
     * thread.
     */
    private ListeningExecutorService topExecutor;
    /**
     * Kept so the next load can cancel this timer before it starts another one.
     */
    private TaskCanceller updateTask;

    /**
     * Only the maps are made here. The pool, timer, config and schedule stay null until load runs,
     * so calling updateTops or update before load throws.
     */
    public TopManager() {
        this.plugin = XLeaderBoard.getInstance();

        this.topData = new ConcurrentHashMap<>();
        this.tops = new ConcurrentHashMap<>();
    }

    /**
     * Safe to call again to reload. The old timer is stopped first, so two timers never drive the
     * same schedule.
     */
    public void load() {
        if (this.updateTask != null) {
            this.updateTask.cancel();
        }
        if (this.topsConfig == null) {
            this.topsConfig = new InsiderConfig(this.plugin, "tops", false, false);
        } else {
            this.topsConfig.reload();
        }

        try {
            // A key missing from the file reads as 0, which is before now. On a fresh file every
            // check in update therefore fires on the first timer run, including the resets that
            // pay rewards.
            long topDaily = this.topsConfig.getLongOrDefault("topDate.nextDaily", 0);
            long topWeekly = this.topsConfig.getLongOrDefault("topDate.nextWeekly", 0);
            long topMonthly = this.topsConfig.getLongOrDefault("topDate.nextMonthly", 0);
            long topDailyTop = this.topsConfig.getLongOrDefault("topDate.nextDailyTop", 0);
            long topWeeklyTop = this.topsConfig.getLongOrDefault("topDate.nextWeeklyTop", 0);
            long topMonthlyTop = this.topsConfig.getLongOrDefault("topDate.nextMonthlyTop", 0);
            long topPermanentTop = this.topsConfig.getLongOrDefault("topDate.nextPermanentTop", 0);
            long lastDailyReset = this.topsConfig.getLongOrDefault("topDate.lastDailyReset", 0);
            long lastWeeklyReset = this.topsConfig.getLongOrDefault("topDate.lastWeeklyReset", 0);
            long lastMonthlyReset = this.topsConfig.getLongOrDefault("topDate.lastMonthlyReset", 0);
            this.topDate = new TopDate(lastDailyReset, lastWeeklyReset, lastMonthlyReset, topDaily, topWeekly, topMonthly, topDailyTop, topWeeklyTop, topMonthlyTop, topPermanentTop);
        } catch (Exception exception) {
            exception.printStackTrace();
            try {
                // When the stored values can't be read, all ten timestamps are set to one fixed
                // time. If even that parse fails, they all become 0 and every check fires on the
                // next run.
                long time = this.dateFormat.parse("06/09/2024 17:00:00").getTime();
                this.topDate = new TopDate(time, time, time, time, time, time, time, time, time, time);
            } catch (Exception exception2) {
                exception2.printStackTrace();
                this.topDate = new TopDate(0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
            }
        }
        // Each key under tops becomes one TopData. The map is cleared first, so a top removed from
        // the config is no longer updated, ranked, reset or rewarded.
        this.topData.clear();
        // Without this check a config with no tops section would make getConfigurationSection
        // return null. In that case topData stays empty and the timer does no per-top work.
        if (this.plugin.getConfig().isSet("tops")) {
            for (String key : this.plugin.getConfig().getConfigurationSection("tops").getKeys(false)) {
                TopData topData = new TopData(key, this.plugin.getConfig().getString("tops." + key + ".placeholder"), this.plugin.getConfig().getString("tops." + key + ".name"));
                this.topData.put(key, topData);
            }
        }
        // Two threads with a 1024-slot queue. With the default rejection policy, execute throws
        // once the queue is full. The pool of an earlier load finishes its queued work and ends.
        if (this.topExecutor != null) {
            this.topExecutor.shutdown();
        }
        this.topExecutor = MoreExecutors.listeningDecorator(new ThreadPoolExecutor(2, 2,
                0L, TimeUnit.MILLISECONDS,
                new ArrayBlockingQueue<Runnable>(1024)));
        // Each tick first queues the board refresh and then runs the schedule checks. As a result,
        // the boards cached by one tick's updateTops may still be in the pool when a reset queued
        // by the same tick reads them.
        this.updateTask = this.plugin.getStellarTaskHook(() -> {
            this.updateTops();

            this.update();
        }).runTaskTimerAsynchronously(10, this.plugin.getConfigManager().getTicksBetweenUpdates());
    }

    /**
     * Player data is saved synchronously on the calling thread before the rebuild is queued, so
     * the queries that follow see current values. A single task then rebuilds all four boards for
     * every top, one after another.
     */
    public void updateTops() {
        this.plugin.getPlayerManager().forceSaveSync();
        final int cached = this.plugin.getConfigManager().getMaxCachedTopEntries();
        this.topExecutor.execute(() -> {
            for (TopData data : this.topData.values()) {
                final String name = data.getName();
                this.updateTop("daily_" + name, "data.daily." + name, cached);
                this.updateTop("weekly_" + name, "data.weekly." + name, cached);
                this.updateTop("monthly_" + name, "data.monthly." + name, cached);
                this.updateTop("permanent_" + name, "data.permanent." + name, cached);
            }
        });
    }

    /**
     * The repository result replaces any earlier board under the same key. getTop must not return
     * null here, because ConcurrentHashMap.put throws on a null value.
     */
    public void updateTop(final String top, final String name, final int cached) {
        this.getTops().put(top, this.getTop(name, cached));
    }

    /**
     * The pool has one core thread and a 1024-slot queue, and a ThreadPoolExecutor only adds its
     * second thread once that queue is full. Tasks therefore run one at a time in the order they
     * are submitted: the optional save, then each ranking with its board refresh, and last the
     * reload of online players. shutdown lets the queued tasks finish and then ends the pool, but
     * this method returns without waiting for them.
     */
    public void updateDailyRankings() {
        final LinkedList<Ranking> rankings = new LinkedList<>();
        this.fillDailyRankings(rankings);
        final ListeningExecutorService rankingsExecutor = MoreExecutors.listeningDecorator(new ThreadPoolExecutor(1, 2,
                0L, TimeUnit.MILLISECONDS,
                new ArrayBlockingQueue<Runnable>(1024)));
        if (this.plugin.getConfigManager().isSaveTopOnUpdate()) {
            rankingsExecutor.execute(() -> this.plugin.getPlayerManager().forceSaveSync());
        }
        // Each ranking is written to the repository first, and only then is the daily board for
        // that top recached, so the cached board reflects the new ranking.
        for (final Ranking ranking : rankings) {
            rankingsExecutor.execute(() -> {
                this.updateRanking("tops", ranking.getSortKey(), ranking.getKeyword());
                this.updateTop("daily_" + ranking.getTopKey(), "data.daily." + ranking.getTopKey(), this.plugin.getConfigManager().getMaxCachedTopEntries());
            });
        }
        rankingsExecutor.execute(() -> {
            // A player can leave between the snapshot from getOnlinePlayers and this check, so
            // players who are no longer online are skipped rather than reloaded.
            for (final Player player : Bukkit.getOnlinePlayers()) {
                if (!player.isOnline()) {
                    continue;
                }
                this.plugin.getPlayerManager().loadPlayer(player);
            }
        });
        rankingsExecutor.shutdown();
    }

    /**
     * Same flow as the daily version, over the weekly paths and the weekly boards. It also uses a
     * one-core pool, so its tasks run in order.
     */
    public void updateWeeklyRankings() {
        final LinkedList<Ranking> rankings = new LinkedList<>();
        this.fillWeeklyRankings(rankings);
        final ListeningExecutorService rankingsExecutor = MoreExecutors.listeningDecorator(new ThreadPoolExecutor(1, 2,
                0L, TimeUnit.MILLISECONDS,
                new ArrayBlockingQueue<Runnable>(1024)));
        if (this.plugin.getConfigManager().isSaveTopOnUpdate()) {
            rankingsExecutor.execute(() -> this.plugin.getPlayerManager().forceSaveSync());
        }
        for (final Ranking ranking : rankings) {
            rankingsExecutor.execute(() -> {
                this.updateRanking("tops", ranking.getSortKey(), ranking.getKeyword());
                this.updateTop("weekly_" + ranking.getTopKey(), "data.weekly." + ranking.getTopKey(), this.plugin.getConfigManager().getMaxCachedTopEntries());
            });
        }
        rankingsExecutor.execute(() -> {
            for (final Player player : Bukkit.getOnlinePlayers()) {
                if (!player.isOnline()) {
                    continue;
                }
                this.plugin.getPlayerManager().loadPlayer(player);
            }
        });
        rankingsExecutor.shutdown();
    }

    /**
     * Same flow as the daily version, over the monthly paths and the monthly boards.
     */
    public void updateMonthlyRankings() {
        final LinkedList<Ranking> rankings = new LinkedList<>();
        this.fillMonthlyRankings(rankings);
        final ListeningExecutorService rankingsExecutor = MoreExecutors.listeningDecorator(new ThreadPoolExecutor(1, 2,
                0L, TimeUnit.MILLISECONDS,
                new ArrayBlockingQueue<Runnable>(1024)));
        if (this.plugin.getConfigManager().isSaveTopOnUpdate()) {
            rankingsExecutor.execute(() -> this.plugin.getPlayerManager().forceSaveSync());
        }
        for (final Ranking ranking : rankings) {
            rankingsExecutor.execute(() -> {
                this.updateRanking("tops", ranking.getSortKey(), ranking.getKeyword());
                this.updateTop("monthly_" + ranking.getTopKey(), "data.monthly." + ranking.getTopKey(), this.plugin.getConfigManager().getMaxCachedTopEntries());
            });
        }
        rankingsExecutor.execute(() -> {
            for (final Player player : Bukkit.getOnlinePlayers()) {
                if (!player.isOnline()) {
                    continue;
                }
                this.plugin.getPlayerManager().loadPlayer(player);
            }
        });
        rankingsExecutor.shutdown();
    }

    /**
     * Unlike the other three, there is no optional save, the players get loadPlayerRanking, and
     * the pool has two core threads. Two tasks can therefore run at once, and the player reload
     * may start while the last ranking is still being written.
     */
    public void updatePermanentRankings() {
        final LinkedList<Ranking> rankings = new LinkedList<>();
        this.fillPermanentRankings(rankings);
        final ListeningExecutorService rankingsExecutor = MoreExecutors.listeningDecorator(new ThreadPoolExecutor(2, 2,
                0L, TimeUnit.MILLISECONDS,
                new ArrayBlockingQueue<Runnable>(1024)));
        for (final Ranking ranking : rankings) {
            rankingsExecutor.execute(() -> {
                this.updateRanking("tops", ranking.getSortKey(), ranking.getKeyword());
                this.updateTop("permanent_" + ranking.getTopKey(), "data.permanent." + ranking.getTopKey(), this.plugin.getConfigManager().getMaxCachedTopEntries());
            });
        }
        rankingsExecutor.execute(() -> {
            for (final Player player : Bukkit.getOnlinePlayers()) {
                if (!player.isOnline()) {
                    continue;
                }
                this.plugin.getPlayerManager().loadPlayerRanking(player);
            }
        });
        rankingsExecutor.shutdown();
    }

    /**
     * Adds one Ranking per configured top, in the iteration order of the ConcurrentHashMap, which
     * has no fixed order. The weekly, monthly and permanent versions differ only in the period
     * used in the paths and the keyword.
     */
    void fillDailyRankings(final LinkedList<Ranking> list) {
        for (final TopData data : this.topData.values()) {
            final String name = data.getName();
            list.add(new Ranking("data.daily." + name, "data.ranking.daily_" + name, "daily", name));
        }
    }

    void fillWeeklyRankings(final LinkedList<Ranking> list) {
        for (final TopData data : this.topData.values()) {
            final String name = data.getName();
            list.add(new Ranking("data.weekly." + name, "data.ranking.weekly_" + name, "weekly", name));
        }
    }

    void fillMonthlyRankings(final LinkedList<Ranking> list) {
        for (final TopData data : this.topData.values()) {
            final String name = data.getName();
            list.add(new Ranking("data.monthly." + name, "data.ranking.monthly_" + name, "monthly", name));
        }
    }

    void fillPermanentRankings(final LinkedList<Ranking> list) {
        for (final TopData data : this.topData.values()) {
            final String name = data.getName();
            list.add(new Ranking("data.permanent." + name, "data.ranking.permanent_" + name, "permanent", name));
        }
    }

    /**
     * The limit caps how many entries the repository returns. Callers pass getMaxCachedTopEntries
     * for it.
     */
    public Document getTop(final String pathData, final int limit) {
        return this.plugin.getLeaderDatabase().getTopRepository().getTop(pathData, limit);
    }

    private void updateRanking(final String rankingName, final String pathData, final String pathRanking) {
        this.plugin.getLeaderDatabase().getTopRepository().updateRanking(rankingName, pathData, pathRanking);
    }

    /**
     * When check is false, only the stored data is reset and no rewards are paid. topDate is
     * passed along with the reset.
     */
    public void resetDateTop(final String pathData, final String topName, final boolean check) {
        if (check) {
            for (final TopData data : this.topData.values()) {
                // Rewards are taken from the cached board before the stored data is reset. The key
                // must match the period_name form that updateTops writes. A board not yet cached
                // gives null here and gives no rewards.
                this.plugin.getRewardManager().checkTopRewards(data.getName(), this.getTops().get(topName + "_" + data.getName()));
            }
        }
        this.plugin.getLeaderDatabase().getTopRepository().resetDateTop(pathData, topName, this.topDate);
    }

    /**
     * Used for manual resets. After the reset, only daily, weekly and monthly rebuild their
     * rankings. Any other name, such as permanent, is reset without a rebuild.
     */
    public void forceResetTop(final String pathData, final String topName, final boolean check) {
        this.resetDateTop(pathData, topName, check);
        switch (topName) {
            case "daily": {
                this.updateDailyRankings();
                break;
            }
            case "weekly": {
                this.updateWeeklyRankings();
                break;
            }
            case "monthly": {
                this.updateMonthlyRankings();
                break;
            }
        }
    }

    /**
     * All three resets are checked before any ranking rebuild, so on a tick where both are due,
     * the reset task is queued on the pool ahead of the rebuild.
     */
    public void update() {
        // Daily and weekly both step by days (1 and 7), and monthly steps by one calendar month.
        // Each reset lands at its period's topResets time.
        this.checkAndUpdateReset("daily", 1, Calendar.DAY_OF_MONTH, this.topDate.getNextDaily(), this.plugin.getConfigManager().getDailyResetTime(), () -> {
            this.saveDateTop();
            this.resetDateTop("data.daily", "daily", true);
        });

        this.checkAndUpdateReset("weekly", 7, Calendar.DAY_OF_MONTH, this.topDate.getNextWeekly(), this.plugin.getConfigManager().getWeeklyResetTime(), () -> {
            this.saveDateTop();
            this.resetDateTop("data.weekly", "weekly", true);
        });

        this.checkAndUpdateReset("monthly", 1, Calendar.MONTH, this.topDate.getNextMonthly(), this.plugin.getConfigManager().getMonthlyResetTime(), () -> {
            this.saveDateTop();
            this.resetDateTop("data.monthly", "monthly", true);
        });

        // Daily and weekly rebuilds step by a configured number of minutes, while monthly and
        // permanent step by a configured number of hours.
        this.checkAndUpdateTop("daily", this.plugin.getConfigManager().getDailyMinutes(), Calendar.MINUTE, this.topDate.getNextDailyTop(), this::updateDailyRankings);
        this.checkAndUpdateTop("weekly", this.plugin.getConfigManager().getWeeklyMinutes(), Calendar.MINUTE, this.topDate.getNextWeeklyTop(), this::updateWeeklyRankings);
        this.checkAndUpdateTop("monthly", this.plugin.getConfigManager().getMonthlyHours(), Calendar.HOUR_OF_DAY, this.topDate.getNextMonthlyTop(), this::updateMonthlyRankings);
        this.checkAndUpdateTop("permanent", this.plugin.getConfigManager().getPermanentHours(), Calendar.HOUR_OF_DAY, this.topDate.getNextPermanentTop(), this::updatePermanentRankings);
    }

    /**
     * The last-reset time must be recorded before setNextReset overwrites the next time, so that
     * it keeps the scheduled time that just passed. If the parse fails, the next time stays in the
     * past and the same reset fires again on the next tick.
     */
    private void checkAndUpdateReset(String period, int interval, int calendarUnit, long nextReset, String resetTime, Runnable saveTask) {
        if (nextReset < System.currentTimeMillis()) {
            this.updateLastReset(period);

            // This is the formatter's own calendar, which parse also uses, so it is shared with
            // every other use of dateFormat.
            Calendar calendar = this.dateFormat.getCalendar();
            calendar.setTime(new Date());
            try {
                calendar.add(calendarUnit, interval);
                // The string is built from the calendar fields before parse runs, and parse reuses
                // this same calendar, so the fields must be read first. The time is the period's
                // reset time; for example, a daily check at 3/5/2024 20:10 with 17:00:00 adds one
                // day and gives 4/5/2024 17:00:00.
                Date nextResetDate = this.dateFormat.parse(calendar.get(Calendar.DAY_OF_MONTH) + "/" + (calendar.get(Calendar.MONTH) + 1) + "/" + calendar.get(Calendar.YEAR) + " " + resetTime);
                this.setNextReset(period, nextResetDate.getTime());
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            // The new schedule is already set in memory, so the saveDateTop inside the task writes
            // the moved-forward times.
            this.topExecutor.execute(saveTask);
        }
    }

    /**
     * The next rebuild time is now plus the interval, truncated to the whole minute. For example,
     * with 30 daily minutes at 3/5/2024 14:07:45 the next time is 3/5/2024 14:37:00. Unlike
     * resets, no last time is recorded here.
     */
    private void checkAndUpdateTop(String period, int interval, int calendarUnit, long nextTop, Runnable updateTask) {
        if (nextTop < System.currentTimeMillis()) {
            Calendar calendar = this.dateFormat.getCalendar();
            calendar.setTime(new Date());
            try {
                calendar.add(calendarUnit, interval);
                Date nextTopDate = this.dateFormat.parse(calendar.get(Calendar.DAY_OF_MONTH) + "/" + (calendar.get(Calendar.MONTH) + 1) + "/" + calendar.get(Calendar.YEAR) + " " + calendar.get(Calendar.HOUR_OF_DAY) + ":" + calendar.get(Calendar.MINUTE) + ":00");
                this.setNextTop(period, nextTopDate.getTime());
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            // The queued task only saves the schedule and starts the rebuild. The ranking methods
            // make their own pools, so this pool thread is freed at once.
            this.topExecutor.execute(() -> {
                this.saveDateTop();
                updateTask.run();
            });
        }
    }

    /**
     * An unknown period changes nothing. Only the three periods that have resets are handled here.
     */
    private void updateLastReset(String period) {
        switch (period) {
            case "daily":
                this.topDate.setLastDailyReset(this.topDate.getNextDaily());
                break;
            case "weekly":
                this.topDate.setLastWeeklyReset(this.topDate.getNextWeekly());
                break;
            case "monthly":
                this.topDate.setLastMonthlyReset(this.topDate.getNextMonthly());
                break;
        }
    }

    private void setNextReset(String period, long time) {
        switch (period) {
            case "daily":
                this.topDate.setNextDaily(time);
                break;
            case "weekly":
                this.topDate.setNextWeekly(time);
                break;
            case "monthly":
                this.topDate.setNextMonthly(time);
                break;
        }
    }

    /**
     * Handles all four periods, because permanent is rebuilt on a schedule even though it is never
     * reset by update.
     */
    private void setNextTop(String period, long time) {
        switch (period) {
            case "daily":
                this.topDate.setNextDailyTop(time);
                break;
            case "weekly":
                this.topDate.setNextWeeklyTop(time);
                break;
            case "monthly":
                this.topDate.setNextMonthlyTop(time);
                break;
            case "permanent":
                this.topDate.setNextPermanentTop(time);
                break;
        }
    }

    /**
     * Writes all ten timestamps under the same keys that load reads, then saves the file to disk,
     * so the schedule carries over a restart or reload.
     */
    public void saveDateTop() {
        this.topsConfig.set("topDate.nextDaily", this.topDate.getNextDaily());
        this.topsConfig.set("topDate.nextWeekly", this.topDate.getNextWeekly());
        this.topsConfig.set("topDate.nextMonthly", this.topDate.getNextMonthly());
        this.topsConfig.set("topDate.nextDailyTop", this.topDate.getNextDailyTop());
        this.topsConfig.set("topDate.nextWeeklyTop", this.topDate.getNextWeeklyTop());
        this.topsConfig.set("topDate.nextMonthlyTop", this.topDate.getNextMonthlyTop());
        this.topsConfig.set("topDate.nextPermanentTop", this.topDate.getNextPermanentTop());
        this.topsConfig.set("topDate.lastDailyReset", this.topDate.getLastDailyReset());
        this.topsConfig.set("topDate.lastWeeklyReset", this.topDate.getLastWeeklyReset());
        this.topsConfig.set("topDate.lastMonthlyReset", this.topDate.getLastMonthlyReset());
        this.topsConfig.save();
    }
}

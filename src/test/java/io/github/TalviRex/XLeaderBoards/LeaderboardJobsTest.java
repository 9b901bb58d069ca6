/*
 * Tests the save, board rebuild, gettop output, placeholders and resets on h2, mysql and mongodb,
 * and holds helpers that other test classes reuse. A player's value comes from the kills
 * placeholder set by the console's set line. The first saved value becomes the period registry,
 * and later values are stored as gains over it. Saves and rebuilds finish on other threads, so the
 * helpers poll with StandIn.await: awaitStored reloads the player from the repository, awaitBoard
 * reads the cached board Document, and total sums a stored board.
 */
package io.github.TalviRex.XLeaderBoards;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.github.TalviRex.XLeaderBoards.data.PlayerTopper;
import io.github.TalviRex.XLeaderBoards.libs.bson.Document;

import java.util.HashMap;
import java.util.function.Function;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/**
 * The leaderboard jobs as an admin runs them, on each storage.
 */
class LeaderboardJobsTest {

    /**
     * The placeholder whose value the kills top follows in these tests; every set line writes to
     * it.
     */
    private static final String KILLS = "%statistic_player_kills%";

    /**
     * Brings the players online with a starting value, saves it as their period start, then sets
     * the new values and saves their daily gains.
     */
    static void playersWithGains(StandIn s, String... nameStartNow) throws InterruptedException {
        // The arguments come in threes: name, starting value and current value. For example,
        // "Alex", "12", "20" leaves Alex a registry of 12 and a daily gain of 8.
        for (int i = 0; i < nameStartNow.length; i += 3) {
            s.run("set " + nameStartNow[i] + " " + KILLS + " " + nameStartNow[i + 1], "join " + nameStartNow[i]);
        }
        // Saving before the values change stores each start as the daily registry; saving again
        // afterwards stores the difference as the gain.
        s.savePlayers();
        for (int i = 0; i < nameStartNow.length; i += 3) {
            double start = Double.parseDouble(nameStartNow[i + 1]);
            // Each start must be stored before its value is raised, so that the registry holds the
            // value set above.
            awaitStored(s, nameStartNow[i], topper -> topper.getDailyRegistry().get("kills"), start);
            s.run("set " + nameStartNow[i] + " " + KILLS + " " + nameStartNow[i + 2]);
        }
        s.savePlayers();
        for (int i = 0; i < nameStartNow.length; i += 3) {
            // The gain is the current value minus the start; for example, 20 - 12 = 8.
            double gain = Double.parseDouble(nameStartNow[i + 2]) - Double.parseDouble(nameStartNow[i + 1]);
            awaitStored(s, nameStartNow[i], topper -> topper.getDaily().get("kills"), gain);
        }
    }

    /**
     * Polls the chosen value from the player as loaded fresh from the repository, not from the
     * in-memory topper, until it equals expected. A missing value counts as not yet stored.
     */
    static void awaitStored(StandIn s, String name, Function<PlayerTopper, Double> value, double expected) throws InterruptedException {
        StandIn.await(name + " stored " + expected, () -> {
            // Saved again as the timed update would, in case a write of the join's load came last.
            s.plugin.getPlayerManager().forceSaveSync();
            Double stored = value.apply(s.plugin.getLeaderDatabase().getPlayerRepository().loadPlayer(s.player(name)));
            // Comparing with == unboxes the Double, so 8.0 must match exactly.
            return stored != null && stored == expected;
        });
    }

    /**
     * Waits until the cached board lists these places, e.g. "Alex 8, Bea 3".
     */
    static void awaitBoard(StandIn s, String key, String places) throws InterruptedException {
        // A one-element array lets the lambda keep the last listing for the failure message.
        String[] listed = {""};
        try {
            StandIn.await(key + " listing " + places, () -> {
                Document board = s.plugin.getTopManager().getTops().get(key);
                // Each entry is read as its name and its amount truncated to a whole number, and
                // the entries are joined in the Document's order. The expected string therefore
                // also checks the ranking.
                listed[0] = board == null ? "no board" : board.values().stream()
                        .map(entry -> ((Document) entry).getString("name") + " " + ((Number) ((Document) entry).get("amount")).longValue())
                        .collect(java.util.stream.Collectors.joining(", "));
                return listed[0].equals(places);
            });
        } catch (AssertionError error) {
            // Rethrown with the last listing added, so a timeout shows what the board held.
            throw new AssertionError(error.getMessage() + ", listed " + listed[0]);
        }
    }

    /**
     * The sum of a stored board's amounts (MongoDB lists zero values, SQL leaves them out).
     */
    static long total(StandIn s, String path) {
        // Reads up to ten entries under a stored path such as data.daily.kills; a cleared board
        // sums to 0 on every storage.
        return s.plugin.getTopManager().getTop(path, 10).values().stream().mapToLong(entry -> ((Number) ((Document) entry).get("amount")).longValue()).sum();
    }

    @Test
    void theTimedUpdateSavesAndRebuildsTheBoards() throws Exception {
        // With updates every 10 ticks, the timed job rebuilds the board without any forceupdate
        // line.
        try (StandIn s = new StandIn("h2", "1.21.4", "optimizations.ticks-between-updates", "10")) {
            s.run("set Alex " + KILLS + " 5", "join Alex");
            awaitStored(s, "Alex", topper -> topper.getDailyRegistry().get("kills"), 5);
            s.run("set Alex " + KILLS + " 9");
            awaitStored(s, "Alex", topper -> topper.getDaily().get("kills"), 4);
            awaitBoard(s, "daily_kills", "Alex 4");
        }
    }

    @ParameterizedTest
    @ValueSource(strings = {"h2", "mysql", "mongodb"})
    void boardsRankGainsAndTotals(String storage) throws Exception {
        try (StandIn s = new StandIn(storage)) {
            // Alex gains 8 (12 to 20) and Bea 3 (30 to 33). The permanent board ranks totals
            // instead, putting Bea's 33 above Alex's 20.
            playersWithGains(s, "Alex", "12", "20", "Bea", "30", "33");
            s.run("xleaderboards forceupdate daily", "xleaderboards forceupdate permanent");
            awaitBoard(s, "daily_kills", "Alex 8, Bea 3");
            awaitBoard(s, "permanent_kills", "Bea 33, Alex 20");

            String daily = s.run("xleaderboards gettop daily kills");
            // Checks that Alex's line comes before Bea's, not merely that both appear.
            assertTrue(daily.indexOf("§e#1 §fAlex §7- §a8") >= 0 && daily.indexOf("§e#2 §fBea §7- §a3") > daily.indexOf("#1"), daily);
            // The title line is expected with four leading spaces from centring.
            assertTrue(daily.contains("    §6§lTop Kills"), "the <center> line is centred: " + daily);
            String permanent = s.run("xleaderboards gettop permanent kills");
            assertTrue(permanent.contains("§e#1 §fBea §7- §a33") && permanent.contains("§e#2 §fAlex §7- §a20"), permanent);

            // The papi line expands the placeholder for Alex; like the board, the ranking is
            // polled until it shows.
            StandIn.await("Alex's ranking", () -> s.run("papi Alex %xleaderboard_ranking_daily_kills%").contains("1"));
            assertTrue(s.run("papi Alex %xleaderboard_amount_daily_kills%").contains("8"));

            // His values come back from the database and go on from there.
            s.run("quit Alex", "join Alex");
            // After quit and join, the topper is loaded back with daily kills 8 from storage.
            // Raising his value to 25 then stores 13, the new value minus the registry of 12.
            StandIn.await("Alex loaded", () -> s.plugin.getPlayerManager().getPlayerTopper(s.player("Alex").getUniqueId()) != null
                    && Double.valueOf(8).equals(s.plugin.getPlayerManager().getPlayerTopper(s.player("Alex").getUniqueId()).getDaily().get("kills")));
            s.run("set Alex " + KILLS + " 25");
            s.savePlayers();
            awaitStored(s, "Alex", topper -> topper.getDaily().get("kills"), 13);
        }
    }

    @ParameterizedTest
    @ValueSource(strings = {"h2", "mysql", "mongodb"})
    void resetGivesRewardsOnceAndClearsOnlyItsPeriod(String storage) throws Exception {
        try (StandIn s = new StandIn(storage)) {
            // Place 1 gets one line of each reward type plus an unknown type, which is skipped.
            // Place 2 gets a message that also carries a placeholder.
            s.rewards(
                    "first:",
                    "  top: 1",
                    "  rewards:",
                    "    - \"message: &aFirst <player> place <top> with <amount>\"",
                    "    - \"nonsense: skipped\"",
                    "    - \"center_message: &eWell done <player>\"",
                    "    - \"mini_message: <green>won</green> <player>\"",
                    "    - \"broadcast: &6<player> won the day\"",
                    "    - \"player_command: xleaderboards version\"",
                    "    - \"console_command: customtop list\"",
                    "second:",
                    "  top: 2",
                    "  rewards:",
                    "    - \"message: &eSecond <player> with <amount>, in all %xleaderboard_amount_permanent_kills%\"");
            // The daily gains are Alex 8, Cai 5 and Bea 3, so Bea is third and no reward is set
            // for her place.
            playersWithGains(s, "Alex", "10", "18", "Bea", "40", "43", "Cai", "0", "5");
            // Cai quits before the reset, so his place 2 reward only shows when he joins again.
            s.run("quit Cai", "xleaderboards forceupdate weekly", "xleaderboards forceupdate daily");
            awaitBoard(s, "daily_kills", "Alex 8, Cai 5, Bea 3");
            awaitBoard(s, "weekly_kills", "Alex 8, Cai 5, Bea 3");

            // The rewards run on the main thread after the command.
            s.run("xleaderboards forcereset daily true");
            // Waits for the console_command's reply, then checks the earlier reward lines in the
            // same output.
            String reset = s.awaitOutput("§7There are no custom tops.");
            assertTrue(reset.contains("[Alex] §aFirst Alex place 1 with 8"), reset);
            assertTrue(reset.contains("[Alex]     ") && reset.contains("§eWell done Alex"), reset);
            assertTrue(reset.contains("[Alex] §awon"), reset);
            assertTrue(reset.contains("[Bea] §6Alex won the day"), reset);
            // player_command runs xleaderboards version as Alex, whose reply carries the version
            // line.
            assertTrue(reset.contains("[Alex] §7▸ §fVersion: §a1.0.1"), "player command: " + reset);
            assertTrue(reset.contains("§7There are no custom tops."), "console command: " + reset);
            assertFalse(reset.contains("[Bea] §e"), "third place gets nothing: " + reset);

            // Cai's reward arrives on join, with <amount> 5 and his permanent kills of 5 filled
            // in; the quit and join after it must not repeat it.
            String join = s.run("join Cai");
            String given = s.awaitOutput("[Cai] §eSecond Cai with 5, in all 5");
            s.run("quit Cai", "join Cai");
            Thread.sleep(1000);
            assertEquals(given.indexOf("[Cai] §eSecond"), given.lastIndexOf("[Cai] §eSecond"), "given once: " + given + join);

            // Only the daily board is cleared; the weekly and permanent boards keep all three
            // players.
            StandIn.await("daily board cleared", () -> total(s, "data.daily.kills") == 0);
            assertEquals(3, s.plugin.getTopManager().getTop("data.weekly.kills", 10).size());
            assertEquals(3, s.plugin.getTopManager().getTop("data.permanent.kills", 10).size());
            // The daily values start again from zero once the players are reloaded.
            StandIn.await("Alex reloaded", () -> s.plugin.getPlayerManager().getPlayerTopper(s.player("Alex").getUniqueId()).getDaily().isEmpty());
            // Save, raise the value to 21 and save again: Alex's new registry is 18, so his stored
            // gain is 3.
            s.savePlayers();
            s.run("set Alex " + KILLS + " 21");
            s.savePlayers();
            awaitStored(s, "Alex", topper -> topper.getDaily().get("kills"), 3);

            // The weekly reset runs without the true flag, and no reward line appears in the
            // output.
            s.mark();
            s.run("xleaderboards forcereset weekly");
            StandIn.await("weekly board cleared", () -> total(s, "data.weekly.kills") == 0);
            assertFalse(s.since().contains("First"), s.since());
        }
    }
}

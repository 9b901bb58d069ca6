/*
 * Drives the plug-in through StandIn's console, checking the printed replies, the saved YAML files
 * and the plugin's own state. The first test sends wrong, incomplete or unauthorised command lines
 * and tab requests and expects each exact reply. The second sets a daily reset time and brings the
 * next daily reset within eight seconds. It then waits for the timed job to pay the board's
 * rewards and save the following reset, and after a reload checks that a newly configured top
 * exists and that a due daily ranking is rebuilt.
 */
package io.github.TalviRex.XLeaderBoards;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;

class CommandsTest {

    @Test
    void mistakesGetTheCodesAnswers() throws Exception {
        // H2 needs no preparation in StandIn, unlike mysql, which needs a local server on port
        // 3306, and mongodb, which needs its own embedded server.
        try (StandIn s = new StandIn("h2")) {
            // Alex joins so that the "as Alex" line below has an online player who lacks the
            // permission.
            s.run("join Alex");
            assertTrue(s.run("xleaderboards gettop daily nosuchtop").contains("§cNo exists daily nosuchtop"));
            assertTrue(s.run("xleaderboards forceupdate yearly").contains("§cInvalid time type."));
            assertTrue(s.run("xleaderboards forcereset permanent").contains("§cInvalid time type."));
            // Each of these lines has no known subcommand or too few arguments, and each falls
            // back to the help text, recognised here by its setresettime line.
            for (String help : new String[]{"xleaderboards", "xleaderboards help", "xleaderboards nonsense", "xleaderboards gettop daily"}) {
                assertTrue(s.run(help).contains("/xleaderboards setresettime"), help);
            }
            // Lines prefixed with "as Alex" run as that player, and his replies are printed tagged
            // [Alex].
            assertTrue(s.run("as Alex xleaderboards gettop daily kills").contains("[Alex] §cYou don't have permission."));
            // 7pm is refused because it is not in the HH:mm:ss form that 18:30:00 uses in the next
            // test.
            assertTrue(s.run("xleaderboards setresettime daily 7pm").contains("§cInvalid time format."));
            assertTrue(s.run("xleaderboards setresettime yearly 10:00:00").contains("§cThe period must be"));
            assertTrue(s.run("xleaderboards setresettime daily").contains("§cUsage: /xleaderboards setresettime"));

            // A tab line prints the completions after [tab], joined by commas. The trailing space
            // in the last one asks for the fourth argument, which is forcereset's true/false flag.
            assertEquals("[tab] gettop", s.run("tab xleaderboards g").trim());
            assertEquals("[tab] daily, weekly, monthly, permanent", s.run("tab xleaderboards gettop d").trim());
            assertEquals("[tab] kills", s.run("tab xleaderboards gettop daily k").trim());
            assertEquals("[tab] true, false", s.run("tab xleaderboards forcereset daily ").trim());
        }
    }

    /**
     * The daily reset comes due while the server runs: it pays the board's rewards and the next
     * one is at the time setresettime gave. A top added to config.yml shows after a reload.
     */
    @Test
    void theTimedResetUsesTheSetTimeAndGivesRewards() throws Exception {
        // The extra pair sets ticks-between-updates to 10, overriding StandIn's one million, so
        // the timed job runs often enough to meet the reset inside the waits.
        try (StandIn s = new StandIn("h2", "1.21.4", "optimizations.ticks-between-updates", "10")) {
            File data = new File(s.folder, "XLeaderBoards");
            File topsFile = new File(data, "tops.yml");
            // rewards writes rewards.yml for top kills and reloads; place 1 gets a chat message
            // and a console command, each with <player> filled in.
            s.rewards("first:", "  top: 1", "  rewards:", "    - \"message: &aTimed reward for <player>\"",
                    "    - \"console_command: say Timed command for <player>\"");
            assertTrue(s.run("xleaderboards setresettime daily 18:30:00").contains("§aReset time saved."));
            // Besides replying, the command writes the time to config.yml under
            // topResets.daily.time.
            assertEquals("18:30:00", YamlConfiguration.loadConfiguration(new File(data, "config.yml")).getString("topResets.daily.time"));
            // Moves the next daily reset from StandIn's one day ahead to eight seconds from now,
            // directly on the plugin's TopDate, so it comes due while the test waits.
            s.plugin.getTopManager().getTopDate().setNextDaily(System.currentTimeMillis() + 8000);

            // The first value, 1, is stored as Alex's daily registry; raising it to 4 leaves a
            // stored gain of 4 - 1 = 3.
            s.run("set Alex %statistic_player_kills% 1", "join Alex");
            LeaderboardJobsTest.awaitStored(s, "Alex", topper -> topper.getDailyRegistry().get("kills"), 1);
            s.run("set Alex %statistic_player_kills% 4");
            LeaderboardJobsTest.awaitStored(s, "Alex", topper -> topper.getDaily().get("kills"), 3);
            // Rebuilding the daily board puts Alex first, so the place 1 rewards of the coming
            // reset go to him.
            s.run("xleaderboards forceupdate daily");
            LeaderboardJobsTest.awaitBoard(s, "daily_kills", "Alex 3");

            s.awaitOutput("[Alex] §aTimed reward for Alex");
            s.awaitOutput("[CONSOLE] Timed command for Alex");
            // Once the reset has run, the saved nextDaily lies after now. Polling tops.yml keeps
            // the next read from seeing the value from before the write.
            StandIn.await("the next daily reset saved", () -> YamlConfiguration.loadConfiguration(topsFile).getLong("topDate.nextDaily") > System.currentTimeMillis());
            Calendar tomorrow = Calendar.getInstance();
            tomorrow.add(Calendar.DAY_OF_MONTH, 1);
            // The expected next reset is tomorrow's date at the time set above, compared at second
            // precision in local time.
            String expected = new SimpleDateFormat("dd/MM/yyyy").format(tomorrow.getTime()) + " 18:30:00";
            long next = YamlConfiguration.loadConfiguration(topsFile).getLong("topDate.nextDaily");
            assertEquals(expected, new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(new Date(next)));

            // A deaths top is written straight into config.yml, and nextDailyTop in tops.yml is
            // set one second in the past. The reload then both loads the new top and finds a daily
            // ranking rebuild due.
            YamlConfiguration config = YamlConfiguration.loadConfiguration(new File(data, "config.yml"));
            config.set("tops.deaths.placeholder", "%statistic_deaths%");
            config.set("tops.deaths.name", "Deaths");
            config.save(new File(data, "config.yml"));
            YamlConfiguration tops = YamlConfiguration.loadConfiguration(topsFile);
            tops.set("topDate.nextDailyTop", System.currentTimeMillis() - 1000);
            tops.save(topsFile);
            s.run("xleaderboards reload");
            assertTrue(s.plugin.getTopManager().getTopData().containsKey("deaths"));
            // The rebuild shows when the saved nextDailyTop has moved past now again.
            StandIn.await("the timed daily ranking", () -> YamlConfiguration.loadConfiguration(topsFile).getLong("topDate.nextDailyTop") > System.currentTimeMillis());
        }
    }
}

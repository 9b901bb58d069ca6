/*
 * Exercises the customtop command through StandIn's console: creating, listing, inspecting,
 * updating, ending and deleting custom tops, plus the timer that activates and finalises them.
 * Start and end times come from at() as dd/MM/yyyy HH:mm:ss strings relative to now, and
 * custom_tops.yml is read back to check what was stored. Each xleaderboards reload restarts that
 * timer, which the tests use to make activation and finishing happen at known moments. The second
 * test feeds wrong input and checks each refusal.
 */
package io.github.TalviRex.XLeaderBoards;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.github.TalviRex.XLeaderBoards.tops.CustomTop;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;

class CustomTopTest {

    /**
     * Formats now plus the offset in the format create parses; for example, at(60000) is one
     * minute ahead and at(-60000) one minute ago.
     */
    private static String at(long offsetMillis) {
        return new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(new Date(System.currentTimeMillis() + offsetMillis));
    }

    @Test
    void createListInfoAndTheTimerRunIt() throws Exception {
        try (StandIn s = new StandIn("h2")) {
            File file = new File(s.folder, "XLeaderBoards/custom_tops.yml");
            // The arguments are id, top, display name, start, end and a trailing 1; this top
            // starts in one minute and ends in three.
            String created = s.run("customtop create w1 kills Weekend " + at(60000) + " " + at(180000) + " 1");
            assertTrue(created.contains("§aCustom top created."), created);
            assertTrue(s.run("customtop list").contains("§fw1 §7(Weekend§7) - §eupcoming"));
            String info = s.run("customtop info w1");
            // Less than a full minute is left before the start by the time info runs, so it shows
            // 0m.
            assertTrue(info.contains("§7Top: §fkills") && info.contains("§7Starts in: §f0m"), info);
            assertEquals("[tab] w1", s.run("tab customtop info ").trim());

            // One that started a minute ago and ends in an hour, and one that ends in four seconds.
            long w3End = System.currentTimeMillis() / 1000 * 1000 + 4000;
            // w3End was rounded down to a whole second before adding 4000 ms. The end string
            // written here therefore equals it exactly, and the sleep below can wait just past it.
            s.run("customtop create w2 kills Now " + at(-60000) + " " + at(3600000),
                    "customtop create w3 kills Short " + at(-60000) + " " + new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(new Date(w3End)));
            // The reload restarts the timer, whose run marks w2 and w3 active because both started
            // a minute ago.
            s.run("xleaderboards reload");
            StandIn.await("w2 and w3 active", () -> s.plugin.getCustomTopManager().getCustomTops().get("w2").isActive()
                    && s.plugin.getCustomTopManager().getCustomTops().get("w3").isActive());
            assertTrue(s.run("customtop list").contains("§fw2 §7(Now§7) - §aactive"));
            // An hour minus the seconds already spent is left, which shows as 59m.
            assertTrue(s.run("customtop info w2").contains("§7Time remaining: §f59m"));
            assertTrue(s.run("customtop update w2").contains("§aCustom top w2 updated."));

            // Each reload restarts the timer; past its end w3 is finished once.
            Thread.sleep(Math.max(0, w3End - System.currentTimeMillis() + 200));
            s.run("xleaderboards reload");
            // Finishing w3 sets rewards_given in custom_tops.yml, which the poll reads from the
            // file.
            StandIn.await("w3 finished", () -> YamlConfiguration.loadConfiguration(file).getBoolean("custom_tops.w3.rewards_given"));
            // From here, a further reload must print neither activation nor finalisation: w3 is
            // not finished again, and w2, already active, is not activated again.
            s.mark();
            s.run("xleaderboards reload");
            Thread.sleep(1500);
            assertFalse(s.since().contains("Activated custom top") || s.since().contains("Finalizing custom top"), s.since());
            assertTrue(s.plugin.getCustomTopManager().getCustomTops().get("w2").isActive());

            // The true flag makes end give the rewards, as both the reply and isRewardsGiven show.
            String ended = s.run("customtop end w2 true");
            assertTrue(ended.contains("§aCustom top w2 ended.") && ended.contains("§7Its rewards were given."), ended);
            CustomTop w2 = s.plugin.getCustomTopManager().getCustomTops().get("w2");
            assertTrue(!w2.isActive() && w2.isRewardsGiven());
            // After a reload, the ended top stays inactive even though its end time is still about
            // an hour away.
            s.run("xleaderboards reload");
            Thread.sleep(1500);
            assertFalse(s.plugin.getCustomTopManager().getCustomTops().get("w2").isActive());
            assertTrue(s.run("customtop end w2 false").contains("§cThat custom top is not active."));
            // customtop's setresettime changes the weekly reset time that ConfigManager returns.
            assertTrue(s.run("customtop setresettime weekly 09:00:00").contains("§aReset time saved."));
            assertEquals("09:00:00", s.plugin.getConfigManager().getWeeklyResetTime());

            // Deleting removes the top from the list and its section from custom_tops.yml.
            s.run("customtop delete w1");
            assertFalse(s.run("customtop list").contains("§fw1"));
            assertFalse(YamlConfiguration.loadConfiguration(file).isSet("custom_tops.w1"));
        }
    }

    @Test
    void mistakesGetTheCodesAnswers() throws Exception {
        try (StandIn s = new StandIn("h2")) {
            // This start is two hours ahead and the end one hour ahead, so create refuses it and
            // keeps nothing.
            String backwards = s.run("customtop create w9 kills Back " + at(7200000) + " " + at(3600000));
            assertTrue(backwards.contains("§cThe end must come after the start."), backwards);
            assertFalse(s.plugin.getCustomTopManager().getCustomTops().containsKey("w9"));
            // An impossible date and xx in place of a time fail parsing; the reply reports the
            // failure and points to the format.
            String bad = s.run("customtop create w9 kills Bad 32/13/2026 xx " + at(3600000));
            assertTrue(bad.contains("§cCould not create the custom top:") && bad.contains("§7Check the format"), bad);
            assertTrue(s.run("customtop create w9 kills").contains("§cUsage: /customtop create"));
            assertTrue(s.run("customtop info nope").contains("§cNo custom top with id nope."));
            // w8 starts in an hour, so it exists but is not active, and both update and end refuse
            // it.
            s.run("customtop create w8 kills Later " + at(3600000) + " " + at(7200000));
            assertTrue(s.run("customtop update w8").contains("§cThat custom top is not active."));
            assertTrue(s.run("customtop end w8").contains("§cThat custom top is not active."));
            s.run("join Alex");
            assertTrue(s.run("as Alex customtop list").contains("[Alex] §cYou don't have permission."));
            // Called directly for a player without the permission, tab completion offers nothing,
            // while the console line below gets the seven subcommands.
            assertTrue(new io.github.TalviRex.XLeaderBoards.commands.CustomTopCMD().onTabComplete(s.player("Alex"), null, "customtop", new String[]{""}).isEmpty());
            assertTrue(s.run("tab customtop ").contains("create, delete, list, info, update, end, setresettime"));
        }
    }
}

/*
 * Checks how the plug-in adapts to server versions. MinecraftVersion.get maps a Bukkit version
 * string or a package-style name to a line, and returns null when there is none. loadNMS then
 * loads classes named after the line, which is checked for a run of versions together with hex
 * colour handling. Other tests cover an unknown version disabling the plug-in, reward messages on
 * three lines, and the Bukkit task hook's scheduling and cancelling.
 */
package io.github.TalviRex.XLeaderBoards;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.github.TalviRex.XLeaderBoards.enums.MinecraftVersion;
import io.github.TalviRex.XLeaderBoards.hooks.tasks.BukkitTaskHook;

import org.bukkit.Bukkit;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

import standin.StandInServer;

class ServerLinesTest {

    @Test
    void versionsMapToTheirLines() {
        // Several versions share one line; for example, 1.21.4 maps to v1_21_R3 and 1.21.7 to
        // v1_21_R5.
        assertEquals(MinecraftVersion.v1_8, MinecraftVersion.get("1.8.8-R0.1-SNAPSHOT"));
        assertEquals(MinecraftVersion.v1_8, MinecraftVersion.get("v1_8_R3"));
        assertEquals(MinecraftVersion.v1_20_R3, MinecraftVersion.get("v1_20_R3"));
        assertEquals(MinecraftVersion.v1_20_R1, MinecraftVersion.get("1.20-R0.1-SNAPSHOT"));
        assertEquals(MinecraftVersion.v1_21_R1, MinecraftVersion.get("1.21-R0.1-SNAPSHOT"));
        assertEquals(MinecraftVersion.v1_21_R3, MinecraftVersion.get("1.21.4-R0.1-SNAPSHOT"));
        assertEquals(MinecraftVersion.v1_21_R5, MinecraftVersion.get("1.21.7-R0.1-SNAPSHOT"));
        assertEquals(MinecraftVersion.v1_21_R7, MinecraftVersion.get("1.21.11-R0.1-SNAPSHOT"));
        assertNull(MinecraftVersion.get("1.7.10-R0.1-SNAPSHOT"));
        assertNull(MinecraftVersion.get("1.18.1-R0.1-SNAPSHOT"));
        assertNull(MinecraftVersion.get("v1_18_R1"));
    }

    /**
     * Every line that loadNMS can meet loads its NMS and ColorUtils classes.
     */
    @Test
    void everyLineLoadsItsClasses() throws Exception {
        try (StandIn s = new StandIn("h2")) {
            String[] versions = {"1.8.8", "1.9.4", "1.11.2", "1.12.2", "1.13.2", "1.16.5", "1.17.1", "1.18.2", "1.19.4", "1.20.1",
                    "1.20.2", "1.20.4", "1.20.6", "1.21.1", "1.21.3", "1.21.4", "1.21.5", "1.21.8", "1.21.10", "1.21.11"};
            for (String version : versions) {
                // A server of each version is started so that loadNMS sees that version;
                // Bukkit.setServer below puts the test's own server back.
                StandInServer server = new StandInServer(s.folder, version);
                s.plugin.loadNMS();
                server.stop();
                // The suffix is whatever follows the package name's last ".v"; for example, a
                // package ending in .v1_21_R3 gives 1_21_R3, and both class names must end with
                // it.
                String suffix = s.plugin.getNms().getClass().getPackageName().replaceAll(".*\\.v", "");
                assertEquals("NMS_" + suffix, s.plugin.getNms().getClass().getSimpleName(), version);
                assertEquals("ColorUtils_" + suffix, s.plugin.getColorUtils().getClass().getSimpleName(), version);
                // On 1.8, 1.9, 1.11, 1.12 and 1.13, &#55FF55 stays as written, while later
                // versions turn it into the §x form; &a becomes §a on all of them.
                boolean hex = !version.matches("1\\.(8|9|11|12|13)\\..*");
                assertEquals(hex ? "§x§5§5§f§f§5§5hi§a!" : "&#55FF55hi§a!", s.plugin.getColorUtils().color("&#55FF55hi&a!"), version);
            }
            Bukkit.setServer(s.server);
        }
    }

    @Test
    void anUnknownVersionDisablesThePlugin() throws Exception {
        // 1.7.10 has no line, so the plug-in must disable itself with its own message and without
        // an error.
        try (StandIn s = new StandIn("h2", "1.7.10")) {
            assertFalse(s.plugin.isEnabled());
            assertTrue(s.since().contains("No found Minecraft version 1.7.10-R0.1-SNAPSHOT"), s.since());
            assertFalse(s.since().contains("Error occurred"), s.since());
        }
    }

    /**
     * Reward messages of each type, given by a reset, as each line's adapter sends them.
     */
    @ParameterizedTest
    @CsvSource({"1.8.8, &#55FF55green", "1.16.5, §x§5§5§f§f§5§5green", "1.21.4, §x§5§5§f§f§5§5green"})
    void rewardMessagesReachPlayersOnEachLine(String version, String hex) throws Exception {
        // Each row gives a server version and the expected text for &#55FF55: kept as written on
        // 1.8.8, and in the §x form on 1.16.5 and 1.21.4.
        try (StandIn s = new StandIn("h2", version)) {
            s.rewards(
                    "first:",
                    "  top: 1",
                    "  rewards:",
                    "    - \"message: &aWell &#55FF55green\"",
                    "    - \"center_message: &eCentred\"",
                    "    - \"mini_message: <green>won</green>\"",
                    "    - \"broadcast: &6Alex won\"");
            LeaderboardJobsTest.playersWithGains(s, "Alex", "1", "4", "Bea", "1", "1");
            s.run("xleaderboards forceupdate daily");
            LeaderboardJobsTest.awaitBoard(s, "daily_kills", "Alex 3");
            s.run("xleaderboards forcereset daily true");
            String reset = s.awaitOutput("[Bea] §6Alex won");
            assertTrue(reset.contains("[Alex] §aWell " + hex), reset);
            // The centred line must be padded with at least twenty spaces.
            assertTrue(reset.matches("(?s).*\\[Alex\\] {20,}§eCentred.*"), reset);
            // On 1.8.8 the MiniMessage text is printed as written; on the others it becomes §awon.
            assertTrue(reset.contains(version.startsWith("1.8") ? "[Alex] <green>won</green>" : "[Alex] §awon"), reset);
            assertTrue(reset.contains("[Bea] §6Alex won"), reset);

            s.run("join Alex");
            // sendActionBar goes through the line's NMS class, and the server prints it tagged as
            // an action bar.
            s.plugin.getNms().sendActionBar(s.player("Alex"), "§aAbove the hotbar");
            assertTrue(s.since().contains("[Alex action bar] §aAbove the hotbar"), s.since());
        }
    }

    @Test
    void bukkitHookRunsAndCancelsTheTask() throws Exception {
        try (StandIn s = new StandIn("h2")) {
            java.util.concurrent.atomic.AtomicInteger runs = new java.util.concurrent.atomic.AtomicInteger();
            // On this server, the plugin picks a task hook other than the Folia one.
            assertFalse(s.plugin.getStellarTaskHook(runs::incrementAndGet) instanceof io.github.TalviRex.XLeaderBoards.hooks.tasks.FoliaTaskHook);
            // The task runs asynchronously every tick from the start. After cancel, at most one
            // more counted run is allowed within 300 ms.
            var canceller = new BukkitTaskHook(runs::incrementAndGet).runTaskTimerAsynchronously(0, 1);
            StandIn.await("two runs", () -> runs.get() >= 2);
            canceller.cancel();
            int after = runs.get();
            Thread.sleep(300);
            assertTrue(runs.get() <= after + 1);
        }
    }
}

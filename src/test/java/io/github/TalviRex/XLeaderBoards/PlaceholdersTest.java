/*
 * Expands each xleaderboard placeholder through the console's papi line. The boards are built from
 * daily and permanent kills for Alex (gain 8, total 20) and Bea (gain 3, total 33), with Cai
 * online but unranked. The checks cover amounts, rankings, the name, value and uuid at a board
 * place, the answers for an unranked player or an empty place, and the reply for an unknown
 * period.
 */
package io.github.TalviRex.XLeaderBoards;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class PlaceholdersTest {

    @Test
    void answersEachPlaceholder() throws Exception {
        try (StandIn s = new StandIn("h2")) {
            LeaderboardJobsTest.playersWithGains(s, "Alex", "12", "20", "Bea", "30", "33");
            s.run("join Cai", "xleaderboards forceupdate daily", "xleaderboards forceupdate permanent");
            LeaderboardJobsTest.awaitBoard(s, "daily_kills", "Alex 8, Bea 3");
            LeaderboardJobsTest.awaitBoard(s, "permanent_kills", "Bea 33, Alex 20");
            // Waits for Bea's ranking of 2, so the rankings are in place before the exact
            // comparisons.
            StandIn.await("Bea's ranking", () -> s.run("papi Bea %xleaderboard_ranking_daily_kills%").trim().equals("2"));

            assertEquals("8 | 20", papi(s, "Alex", "%xleaderboard_amount_daily_kills% | %xleaderboard_amount_permanent_kills%"));
            // No weekly board was built, so Alex's weekly ranking answers Not ranked.
            assertEquals("1 | §7Not ranked", papi(s, "Alex", "%xleaderboard_ranking_daily_kills% | %xleaderboard_ranking_weekly_kills%"));
            String uuid = s.player("Alex").getUniqueId().toString();
            assertEquals("Alex 8 " + uuid, papi(s, "Cai", "%xleaderboard_top_kills;daily;top_name;1% %xleaderboard_top_kills;daily;top_value;1% %xleaderboard_top_kills;daily;top_uuid;1%"));
            // Place 9 is empty: name and value answer with fixed texts, and the uuid with a fixed
            // value.
            assertEquals("§7Loading... §7--- 3e0195dc-a963-4ede-98bd-b4ab63dfa48a",
                    papi(s, "Cai", "%xleaderboard_top_kills;daily;top_name;9% %xleaderboard_top_kills;daily;top_value;9% %xleaderboard_top_kills;daily;top_uuid;9%"));
            assertEquals("No exists yearly kills", papi(s, "Cai", "%xleaderboard_top_kills;yearly;top_name;1%"));
        }
    }

    /**
     * Trims the papi output so whole answers can be compared.
     */
    private static String papi(StandIn s, String name, String text) {
        return s.run("papi " + name + " " + text).trim();
    }
}

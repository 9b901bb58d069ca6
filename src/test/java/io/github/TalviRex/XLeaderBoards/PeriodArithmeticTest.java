/*
 * Checks TopListener's number parsing and period bookkeeping directly on a PlayerTopper, without
 * commands. A placeholder text with a thousands comma parses to 1250, and a non-number parses to
 * 0. The first weekly value becomes the registry and later ones return the gain. checkTop clears
 * only the period whose saved reset time is behind the plugin's TopDate and brings it level.
 */
package io.github.TalviRex.XLeaderBoards;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.github.TalviRex.XLeaderBoards.data.PlayerTopper;
import io.github.TalviRex.XLeaderBoards.listeners.TopListener;
import io.github.TalviRex.XLeaderBoards.tops.TopDate;

import org.junit.jupiter.api.Test;

class PeriodArithmeticTest {

    @Test
    void registryAndResetDetection() throws Exception {
        try (StandIn s = new StandIn("h2")) {
            s.run("join Alex", "set Alex %statistic_player_kills% 1,250", "set Alex %statistic_deaths% lots");
            TopListener listener = s.plugin.getTopListener();
            assertEquals(1250, listener.getParsedAmount(s.player("Alex"), "%statistic_player_kills%", "kills"));
            assertEquals(0, listener.getParsedAmount(s.player("Alex"), "%statistic_deaths%", "deaths"));

            PlayerTopper topper = new PlayerTopper();
            // 40 is stored as the weekly registry and gives 0; 55 then gives 55 - 40 = 15.
            assertEquals(0, listener.getWeeklyOrRegistry(topper, "kills", 40));
            assertEquals(15, listener.getWeeklyOrRegistry(topper, "kills", 55));
            assertEquals(40, topper.getWeeklyRegistry().get("kills"));

            TopDate date = s.plugin.getTopManager().getTopDate();
            topper.setNextDailyReset(date.getNextDaily());
            // Only the weekly reset is one millisecond behind the TopDate's. checkTop therefore
            // clears the weekly values and registry and copies the new reset time, while daily 3.0
            // and monthly 9.0 stay.
            topper.setNextWeeklyReset(date.getNextWeekly() - 1);
            topper.setNextMonthlyReset(date.getNextMonthly());
            topper.getDaily().put("kills", 3.0);
            topper.getMonthly().put("kills", 9.0);
            listener.checkTop(s.player("Alex"), topper);
            assertTrue(topper.getWeekly().isEmpty() && topper.getWeeklyRegistry().isEmpty());
            assertEquals(date.getNextWeekly(), topper.getNextWeeklyReset());
            assertEquals(3.0, topper.getDaily().get("kills"));
            assertEquals(9.0, topper.getMonthly().get("kills"));
        }
    }
}

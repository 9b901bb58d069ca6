/*
 * Mutable holder of long timestamps with Lombok accessors. It keeps the last daily, weekly and
 * monthly resets, plus the next reset and next top time per period.
 */
package io.github.TalviRex.XLeaderBoards.tops;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@AllArgsConstructor
@NoArgsConstructor
public class TopDate {

    private long lastDailyReset;

    private long lastWeeklyReset;

    private long lastMonthlyReset;

    private long nextDaily;

    private long nextWeekly;

    private long nextMonthly;

    private long nextDailyTop;

    private long nextWeeklyTop;

    private long nextMonthlyTop;

    /**
     * Only the permanent period has a next-top time; it has no reset fields.
     */
    private long nextPermanentTop;

}

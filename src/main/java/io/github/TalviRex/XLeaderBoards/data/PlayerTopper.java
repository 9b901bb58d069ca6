/*
 * Holds one player's timed data: daily, weekly, monthly and permanent maps of doubles by key, a
 * registry map for each timed period, and a next reset time for each.
 */
package io.github.TalviRex.XLeaderBoards.data;

import java.util.HashMap;

import lombok.Data;

@Data
public class PlayerTopper {

    /**
     * Permanent has no registry and no reset field; only the three timed periods carry both.
     */
    private HashMap<String, Double> dailyRegistry, weeklyRegistry, monthlyRegistry;
    private HashMap<String, Double> daily, weekly, monthly, permanent;

    private long nextDailyReset, nextWeeklyReset, nextMonthlyReset;

    public PlayerTopper() {
        // Reset times start at zero and all seven maps start empty, so a new instance has no
        // entries in any period.
        this.nextDailyReset = 0L;
        this.nextWeeklyReset = 0L;
        this.nextMonthlyReset = 0L;
        this.daily = new HashMap<>();
        this.weekly = new HashMap<>();
        this.monthly = new HashMap<>();
        this.permanent = new HashMap<>();
        this.dailyRegistry = new HashMap<>();
        this.weeklyRegistry = new HashMap<>();
        this.monthlyRegistry = new HashMap<>();
    }

    @Override
    public String toString() {
        return "PlayerTopper{" +
                "dailyRegistry=" + dailyRegistry +
                ", weeklyRegistry=" + weeklyRegistry +
                ", monthlyRegistry=" + monthlyRegistry +
                ", daily=" + daily +
                ", weekly=" + weekly +
                ", monthly=" + monthly +
                ", permanent=" + permanent +
                ", nextDailyReset=" + nextDailyReset +
                ", nextWeeklyReset=" + nextWeeklyReset +
                ", nextMonthlyReset=" + nextMonthlyReset +
                '}';
    }
}

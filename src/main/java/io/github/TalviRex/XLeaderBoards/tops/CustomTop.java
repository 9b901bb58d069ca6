/*
 * Holds one timed leaderboard event as an epoch-millisecond start/end window, with flags for
 * activity and reward payout and an update schedule; Lombok generates the accessors, equals,
 * hashCode, toString and both the no-argument and all-field constructors. The time checks compare
 * System.currentTimeMillis against the stored stamps, and the class only reads nextUpdate, so
 * callers advance it through the generated setter.
 */
package io.github.TalviRex.XLeaderBoards.tops;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class CustomTop {

    private String id;
    private String name;
    private String displayName;
    private long startTime;
    private long endTime;
    private boolean active;
    private boolean rewardsGiven;
    private int updateIntervalMinutes;
    private long lastUpdate;
    private long nextUpdate;

    /**
     * Starts inactive, unrewarded, on a 30-minute interval with zero update stamps, so
     * shouldUpdate is true on the first check.
     */
    public CustomTop(String id, String name, String displayName, long startTime, long endTime) {
        this.id = id;
        this.name = name;
        this.displayName = displayName;
        this.startTime = startTime;
        this.endTime = endTime;
        this.active = false;
        this.rewardsGiven = false;
        this.updateIntervalMinutes = 30;
        this.lastUpdate = 0;
        this.nextUpdate = 0;
    }

    public boolean isCurrentlyActive() {
        long now = System.currentTimeMillis();
        // Inclusive at both ends: at exactly endTime this is still true and hasFinished is still
        // false.
        return now >= startTime && now <= endTime;
    }

    public boolean hasFinished() {
        return System.currentTimeMillis() > endTime;
    }

    public boolean shouldUpdate() {
        return System.currentTimeMillis() >= nextUpdate;
    }

    public long getRemainingTime() {
        long remaining = endTime - System.currentTimeMillis();
        // Clamped so a finished event reports 0 rather than a negative duration.
        return remaining > 0 ? remaining : 0;
    }

    public long getTimeUntilStart() {
        long until = startTime - System.currentTimeMillis();
        return until > 0 ? until : 0;
    }

}

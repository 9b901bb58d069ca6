/*
 * Holds one player's string rewards by key; the final map gets a Lombok getter but no setter, so
 * callers change it in place.
 */
package io.github.TalviRex.XLeaderBoards.data;

import java.util.HashMap;

import lombok.Data;

@Data
public class PlayerReward {

    private final HashMap<String, String> rewards;

    public PlayerReward() {
        this.rewards = new HashMap<>();
    }

    @Override
    public String toString() {
        return "PlayerReward{" +
                "rewards=" + rewards +
                '}';
    }
}

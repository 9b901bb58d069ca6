/*
 * Stores a player's long values by string key, with Lombok @Data generating the accessors.
 */
package io.github.TalviRex.XLeaderBoards.data;

import java.util.HashMap;

import lombok.Data;

@Data
public class PlayerRanking {

    private HashMap<String, Long> ranking;

    public PlayerRanking() {
        this.ranking = new HashMap<>();
    }

    /**
     * Absent keys give -1, so they can be told apart from a stored zero.
     */
    public long getRanking(String key) {
        return this.ranking.getOrDefault(key, -1L);
    }

    @Override
    public String toString() {
        return "PlayerRanking{" +
                "ranking=" + ranking +
                '}';
    }
}

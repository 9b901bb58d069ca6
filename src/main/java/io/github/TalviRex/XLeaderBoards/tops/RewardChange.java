/*
 * Immutable record of one reward change for a player. It pairs the player's id and name with a key
 * and a value string. All four fields are set once in the constructor and then only read through
 * getters.
 */
package io.github.TalviRex.XLeaderBoards.tops;

import java.util.UUID;

public class RewardChange {

    private final UUID playerId;
    private final String playerName;
    private final String key;
    private final String value;

    public RewardChange(UUID playerId, String playerName, String key, String value) {
        this.playerId = playerId;
        this.playerName = playerName;
        this.key = key;
        this.value = value;
    }

    public UUID getPlayerId() {
        return playerId;
    }

    public String getPlayerName() {
        return playerName;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

}

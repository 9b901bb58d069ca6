/*
 * Per-player storage that each backend implements: loading a player's topper, reward and ranking
 * data; saving topper data through savePlayer or saveSyncPlayer and ranking data through
 * savePlayer; and saving reward changes in bulk or deleting a player's rewards.
 */
package io.github.TalviRex.XLeaderBoards.database.repositories;

import io.github.TalviRex.XLeaderBoards.data.PlayerRanking;
import io.github.TalviRex.XLeaderBoards.data.PlayerReward;
import io.github.TalviRex.XLeaderBoards.data.PlayerTopper;
import io.github.TalviRex.XLeaderBoards.tops.RewardChange;

import java.util.List;

import org.bukkit.entity.Player;

public interface PlayerRepository {

    PlayerTopper loadPlayer(Player player);
    PlayerReward loadPlayerReward(Player player);
    PlayerRanking loadPlayerRanking(Player player);

    void saveSyncPlayer(Player player, PlayerTopper playerTopper);
    void savePlayer(Player player, PlayerTopper playerTopper);
    void savePlayer(Player player, PlayerRanking playerRanking);

    void saveReward(List<RewardChange> changes);
    void deleteReward(Player player);

}

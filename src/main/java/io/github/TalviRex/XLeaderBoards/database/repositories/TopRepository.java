package io.github.TalviRex.XLeaderBoards.database.repositories;

import io.github.TalviRex.XLeaderBoards.libs.bson.Document;
import io.github.TalviRex.XLeaderBoards.tops.TopDate;

public interface TopRepository {

    /**
     * Returns a BSON Document on every backend, the SQL ones included.
     */
    Document getTop(String topName, int limit);

    void updateRanking(String topName, String ranking, String rankingDate);

    void resetDateTop(String playerName, String topName, TopDate date);

}

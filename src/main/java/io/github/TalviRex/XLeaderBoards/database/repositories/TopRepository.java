/*
 * Leaderboard-wide operations that each backend implements: reading the top entries of a data path
 * as a BSON Document, recomputing a ranking, and resetting a dated top.
 */
package io.github.TalviRex.XLeaderBoards.database.repositories;

import io.github.TalviRex.XLeaderBoards.libs.bson.Document;
import io.github.TalviRex.XLeaderBoards.tops.TopDate;

public interface TopRepository {

    Document getTop(String pathData, int entries);

    void updateRanking(String database, String sortKey, String keyword);

    void resetDateTop(String pathData, String topName, TopDate topDate);

}

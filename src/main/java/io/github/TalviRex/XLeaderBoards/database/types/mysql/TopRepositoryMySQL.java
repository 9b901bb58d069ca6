/*
 * Builds leaderboard views from the player_metrics table. getTop reads the highest positive values
 * for one period and key. updateRanking rewrites stored 1-based positions under the period
 * 'ranking'. resetDateTop wipes a period together with its registry and rankings, then writes
 * reset-time rows for each remaining player. Paths such as 'data.daily.level' are split on dots,
 * and the second part is taken as period and the third as key_type. Each method takes its own
 * pooled connection and reports SQL errors instead of throwing them.
 */
package io.github.TalviRex.XLeaderBoards.database.types.mysql;

import io.github.TalviRex.XLeaderBoards.XLeaderBoard;
import io.github.TalviRex.XLeaderBoards.database.repositories.TopRepository;
import io.github.TalviRex.XLeaderBoards.libs.bson.Document;
import io.github.TalviRex.XLeaderBoards.libs.hikaricp.HikariDataSource;
import io.github.TalviRex.XLeaderBoards.tops.TopDate;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Repository implementation for MySQL database
 */
public class TopRepositoryMySQL implements TopRepository {

    private final XLeaderBoard leaderBoard = XLeaderBoard.getInstance();
    private final HikariDataSource dataSource;

    public TopRepositoryMySQL(HikariDataSource dataSource) {
        this.dataSource = dataSource;
    }

    @Override
    public Document getTop(String pathData, int entries) {
        Document totalTop = new Document();
        // Counter for the positions, starting at 1, so the best row is stored under key "1".
        AtomicInteger index = new AtomicInteger(1);
        
        // Parse pathData: "data.daily.level" -> period="daily", key_type="level"
        String[] pathParts = pathData.split("\\.");
        // A path with fewer than three parts returns the empty Document without querying. Parts
        // after the third are ignored, so 'data.daily.level.x' still reads period daily and key
        // level.
        if (pathParts.length < 3) {
            return totalTop;
        }
        
        String period = pathParts[1];
        String keyType = pathParts[2];
        
        // value > 0 leaves out zero and negative scores, and LIMIT caps the result at entries
        // rows.
        String query = "SELECT playerId, playerName, value FROM player_metrics " +
                "WHERE period = ? AND key_type = ? AND value > 0 " +
                "ORDER BY value DESC LIMIT ?";
        
        try (Connection connection = dataSource.getConnection();
             PreparedStatement stmt = connection.prepareStatement(query)) {
            
            stmt.setString(1, period);
            stmt.setString(2, keyType);
            stmt.setInt(3, entries);
            
            try (ResultSet rs = stmt.executeQuery()) {
                while (rs.next()) {
                    Document document = new Document();
                    document.put("uuid", rs.getString("playerId"));
                    document.put("name", rs.getString("playerName"));
                    // The amount is read as a long, so any fraction in the stored value is
                    // dropped.
                    document.put("amount", rs.getLong("value"));
                    // Keys follow the descending order of the query; a top three yields "1", "2"
                    // and "3".
                    totalTop.put(String.valueOf(index.getAndIncrement()), document);
                }
            }
        } catch (SQLException e) {
            leaderBoard.getLogger().info("Error on getTop: " + e.getMessage());
        }
        
        // Empty when no row qualifies or the query failed.
        return totalTop;
    }

    @Override
    public void updateRanking(String database, String sortKey, String keyword) {
        // Start time, used only for the duration in the debug message.
        long start = System.currentTimeMillis();
        
        // Parse sortKey: "data.daily.level" -> period="daily", key_type="level"
        String[] pathParts = sortKey.split("\\.");
        if (pathParts.length < 3) {
            return;
        }
        
        // Extract top type and key type for ranking
        String replaced = keyword.replace("data.ranking.", "");
        // replaced, which is the keyword with its 'data.ranking.' prefix removed, becomes the
        // ranking rows' key_type: 'data.ranking.daily_level' becomes 'daily_level'. A keyword
        // without that prefix is used whole.
        String period = pathParts[1];
        String keyType = pathParts[2];
        
        // There is no LIMIT, so every player with a positive value receives a position.
        String selectQuery = "SELECT playerId, playerName FROM player_metrics " +
                "WHERE period = ? AND key_type = ? AND value > 0 " +
                "ORDER BY value DESC";
        
        try {
            // Prepare batch update for rankings
            String insertOrUpdate = "INSERT INTO player_metrics (playerId, playerName, key_type, period, value) " +
                    "VALUES (?, ?, ?, 'ranking', ?) " +
                    "ON DUPLICATE KEY UPDATE value = VALUES(value), last_updated = CURRENT_TIMESTAMP";
            
            try (Connection connection = dataSource.getConnection();
                 PreparedStatement selectStmt = connection.prepareStatement(selectQuery);
                 PreparedStatement updateStmt = connection.prepareStatement(insertOrUpdate)) {
                
                // The rows of this ranking are cleared first, in the same transaction, so a player
                // who is no longer ranked keeps no old place. Read committed keeps the delete to the
                // rows it removes, without gap locks, so rankings updated at once don't deadlock;
                // the pool restores its isolation level when the connection returns.
                connection.setTransactionIsolation(Connection.TRANSACTION_READ_COMMITTED);
                // Only rankings with this key_type are cleared, and rankings under other keys stay
                // in place.
                try (PreparedStatement deleteStmt = connection.prepareStatement("DELETE FROM player_metrics WHERE period = 'ranking' AND key_type = ?")) {
                    deleteStmt.setString(1, replaced);
                    deleteStmt.executeUpdate();
                }

                selectStmt.setString(1, period);
                selectStmt.setString(2, keyType);
                
                try (ResultSet rs = selectStmt.executeQuery()) {
                    // rank is incremented before binding, so the first row gets 1 and rank ends
                    // equal to the number of ranked players. Players with value 0 or less are not
                    // selected, so they hold no ranking row.
                    int rank = 0;
                    // Number of rows queued since the last flush.
                    int batchCount = 0;
                    final int BATCH_SIZE = 1000; // Process in batches of 1000
                    
                    while (rs.next()) {
                        rank++;
                        String playerId = rs.getString("playerId");
                        String playerName = rs.getString("playerName");
                        
                        updateStmt.setString(1, playerId);
                        updateStmt.setString(2, playerName);
                        updateStmt.setString(3, replaced);
                        // The position is stored in the same value column as the metrics, as a
                        // long.
                        updateStmt.setLong(4, rank);
                        updateStmt.addBatch();
                        
                        batchCount++;
                        // With 2500 ranked players the batch flushes at rows 1000 and 2000, and
                        // the last 500 go out after the loop.
                        if (batchCount == BATCH_SIZE) {
                            updateStmt.executeBatch();
                            batchCount = 0;
                        }
                    }
                    
                    // Execute remaining batch
                    if (batchCount > 0) {
                        updateStmt.executeBatch();
                    }
                    
                    // Commits the delete and all position rows only after every batch has been
                    // sent.
                    connection.commit();
                    long end = System.currentTimeMillis();
                    // database is used only in this message.
                    leaderBoard.sendDebugMessage("Updated ranking " + sortKey + " in keyword " + keyword + " in " + 
                            (end - start) + "ms, total ranking " + rank + " in database " + database);
                } catch (SQLException e) {
                    // Errors while reading or writing ranks roll back here; errors from the
                    // earlier delete reach the outer catch instead.
                    connection.rollback();
                    leaderBoard.getLogger().info("Error on updateRanking: " + e.getMessage());
                }
            }
        } catch (SQLException e) {
            leaderBoard.getLogger().info("Error on updateRanking: " + e.getMessage());
        }
    }

    @Override
    public void resetDateTop(String key, String top, TopDate topDate) {
        try (Connection connection = dataSource.getConnection()) {
            connection.setAutoCommit(false);
            
            try {
                String[] periodsToDelete;
                // daily, weekly and monthly also clear their matching _registry period. Any other
                // value, such as 'permanent', clears only the period with that exact name.
                switch (top) {
                    case "daily":
                        periodsToDelete = new String[]{"daily", "daily_registry"};
                        break;
                    case "weekly":
                        periodsToDelete = new String[]{"weekly", "weekly_registry"};
                        break;
                    case "monthly":
                        periodsToDelete = new String[]{"monthly", "monthly_registry"};
                        break;
                    default:
                        periodsToDelete = new String[]{top};
                        break;
                }
                
                int totalDeleted = 0;
                
                for (String periodToDelete : periodsToDelete) {
                    // Each period gets its own delete, so the debug log can report rows per
                    // period.
                    String deletePeriod = "DELETE FROM player_metrics WHERE period = ?";
                    try (PreparedStatement deletePeriodStmt = connection.prepareStatement(deletePeriod)) {
                        deletePeriodStmt.setString(1, periodToDelete);
                        int deletedRows = deletePeriodStmt.executeUpdate();
                        totalDeleted += deletedRows;
                        leaderBoard.sendDebugMessage("Deleted " + deletedRows + " entries for period '" + periodToDelete + "'");
                    }
                }
                
                // In LIKE, '_' matches any one character and '%' matches any run, so the pattern
                // removes every ranking key_type that is top followed by at least one more
                // character, such as 'daily_level'.
                String deleteRanking = "DELETE FROM player_metrics WHERE period = 'ranking' AND key_type LIKE ?";
                try (PreparedStatement deleteRankingStmt = connection.prepareStatement(deleteRanking)) {
                    deleteRankingStmt.setString(1, top + "_%");
                    int deletedRankingRows = deleteRankingStmt.executeUpdate();
                    totalDeleted += deletedRankingRows;
                    leaderBoard.sendDebugMessage("Deleted " + deletedRankingRows + " ranking entries for period starting with '" + top + "_'");
                }
                
                leaderBoard.sendDebugMessage("Total deleted entries: " + totalDeleted);
                
                // Recreate reset_time entries for all players
                String insertOrUpdate = "INSERT INTO player_metrics (playerId, playerName, key_type, period, value) " +
                        "VALUES (?, ?, ?, ?, ?) " +
                        "ON DUPLICATE KEY UPDATE value = VALUES(value)";
                
                // Get all unique players who have any metric
                String selectPlayers = "SELECT DISTINCT playerId, playerName FROM player_metrics";
                // The select runs after the deletes in the same transaction, so a player whose
                // rows all lay in the wiped periods no longer appears and gets no reset rows.
                try (PreparedStatement selectStmt = connection.prepareStatement(selectPlayers);
                     PreparedStatement updateStmt = connection.prepareStatement(insertOrUpdate);
                     ResultSet rs = selectStmt.executeQuery()) {
                    
                    int batchCount = 0;
                    final int BATCH_SIZE = 1000;
                    // One timestamp is shared by all players, so every 'last' reset row carries
                    // the same value.
                    long currentTime = System.currentTimeMillis();
                    String resetPeriod = "";
                    long nextReset = 0;
                    
                    // Determine the period and value to set
                    String lastResetKey = "last_" + top + "_reset";
                    // For 'daily', lastResetKey is 'last_daily_reset' and resetPeriod is
                    // 'next_daily_reset'. For any other top, resetPeriod stays empty and nextReset
                    // stays 0.
                    switch (top) {
                        case "daily":
                            resetPeriod = "next_daily_reset";
                            nextReset = topDate.getNextDaily();
                            break;
                        case "weekly":
                            resetPeriod = "next_weekly_reset";
                            nextReset = topDate.getNextWeekly();
                            break;
                        case "monthly":
                            resetPeriod = "next_monthly_reset";
                            nextReset = topDate.getNextMonthly();
                            break;
                    }
                    
                    // Use "reset_time" as key_type
                    String resetTimeType = "reset_time";
                    
                    while (rs.next()) {
                        String playerId = rs.getString("playerId");
                        String playerName = rs.getString("playerName");
                        
                        // Set last reset time for the specific period
                        updateStmt.setString(1, playerId);
                        updateStmt.setString(2, playerName);
                        updateStmt.setString(3, resetTimeType);
                        updateStmt.setString(4, lastResetKey);
                        // Stores the time of this reset under the 'last_..._reset' period with
                        // key_type reset_time; loadPlayer matches no case for this period and
                        // skips it.
                        updateStmt.setLong(5, currentTime);
                        updateStmt.addBatch();
                        
                        // Set next reset time for the period that was reset; a period without a
                        // next reset gets no row.
                        if (!resetPeriod.isEmpty()) {
                            updateStmt.setString(1, playerId);
                            updateStmt.setString(2, playerName);
                            updateStmt.setString(3, resetTimeType);
                            updateStmt.setString(4, resetPeriod);
                            updateStmt.setLong(5, nextReset);
                            updateStmt.addBatch();
                        }
                        
                        // The count rises by two per player even when only one row was queued, so
                        // a flush comes every 500 players.
                        batchCount += 2; // We added 2 entries per player
                        
                        if (batchCount >= BATCH_SIZE) {
                            updateStmt.executeBatch();
                            batchCount = 0;
                        }
                    }
                    
                    // Execute remaining batch
                    if (batchCount > 0) {
                        updateStmt.executeBatch();
                    }
                }
                
                // Deletes and reset rows become visible together only here.
                connection.commit();
                leaderBoard.sendDebugMessage("Successfully reset ALL keys for period '" + top + "' and related registries and rankings - total entries deleted: " + totalDeleted);
            } catch (SQLException e) {
                connection.rollback();
                // Errors inside the transaction are logged after rollback. Failures to get the
                // connection or to roll back reach the outer catch.
                leaderBoard.getLogger().warning("Error on resetDateTop: " + e.getMessage());
            } finally {
                // Restores auto-commit before the connection goes back to the pool, whether the
                // reset committed or rolled back.
                connection.setAutoCommit(true);
            }
        } catch (SQLException e) {
            // Reached when getting the connection, rolling back or restoring auto-commit fails;
            // the error is printed, not logged.
            e.printStackTrace();
        }
    }
}

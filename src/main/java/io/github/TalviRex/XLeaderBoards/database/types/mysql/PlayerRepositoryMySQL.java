/*
 * Stores and loads per-player leaderboard data in MySQL through a pooled data source. Numeric
 * metrics live in player_metrics rows keyed by player, key_type and period, and reward state lives
 * as a JSON document in player_rewards. loadPlayer and savePlayer map each period string to one
 * PlayerTopper map or reset time, so the period strings savePlayer writes must match the cases
 * loadPlayer reads back. Ranking positions share player_metrics under the period 'ranking'. Each
 * method opens and closes its own pooled connection, and SQL errors are logged instead of thrown.
 */
package io.github.TalviRex.XLeaderBoards.database.types.mysql;

import io.github.TalviRex.XLeaderBoards.XLeaderBoard;
import io.github.TalviRex.XLeaderBoards.data.PlayerRanking;
import io.github.TalviRex.XLeaderBoards.data.PlayerReward;
import io.github.TalviRex.XLeaderBoards.data.PlayerTopper;
import io.github.TalviRex.XLeaderBoards.database.repositories.PlayerRepository;
import io.github.TalviRex.XLeaderBoards.libs.hikaricp.HikariDataSource;
import io.github.TalviRex.XLeaderBoards.tops.RewardChange;
import io.github.TalviRex.XLeaderBoards.utils.GsonUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.entity.Player;

/**
 * Repository implementation for MySQL database
 */
public class PlayerRepositoryMySQL implements PlayerRepository {

    /**
     * Plugin singleton, fetched when the repository is built and used here only for its logger.
     */
    private final XLeaderBoard leaderBoard = XLeaderBoard.getInstance();
    /**
     * Pool that supplies a connection to each call; try-with-resources hands the connection back
     * when the call ends.
     */
    private final HikariDataSource dataSource;

    public PlayerRepositoryMySQL(HikariDataSource dataSource) {
        this.dataSource = dataSource;
    }

    @Override
    public PlayerTopper loadPlayer(Player player) {
        PlayerTopper playerTopper = new PlayerTopper();
        // Reads every row of the player in any period; the switch below routes each row by its
        // period.
        String query = "SELECT key_type, period, value FROM player_metrics WHERE playerId = ?";
        
        try (Connection connection = dataSource.getConnection();
             PreparedStatement stmt = connection.prepareStatement(query)) {
            
            // The UUID string is the playerId column value, in the same form that savePlayer
            // writes.
            stmt.setString(1, player.getUniqueId().toString());
            
            try (ResultSet rs = stmt.executeQuery()) {
                while (rs.next()) {
                    String keyType = rs.getString("key_type");
                    String period = rs.getString("period");
                    double value = rs.getDouble("value");
                    
                    // Map period and key_type to PlayerTopper fields
                    switch (period.toLowerCase()) {
                        // Periods are lowercased before matching, so 'DAILY' and 'daily' land in
                        // the same map. Rows whose period matches no case are skipped, such as
                        // 'ranking' or the 'last_..._reset' rows written by resetDateTop.
                        case "daily_registry":
                            playerTopper.getDailyRegistry().put(keyType, value);
                            break;
                        case "weekly_registry":
                            playerTopper.getWeeklyRegistry().put(keyType, value);
                            break;
                        case "monthly_registry":
                            playerTopper.getMonthlyRegistry().put(keyType, value);
                            break;
                        case "daily":
                            playerTopper.getDaily().put(keyType, value);
                            break;
                        case "weekly":
                            playerTopper.getWeekly().put(keyType, value);
                            break;
                        case "monthly":
                            playerTopper.getMonthly().put(keyType, value);
                            break;
                        case "permanent":
                            playerTopper.getPermanent().put(keyType, value);
                            break;
                        case "next_daily_reset":
                            // Reset times sit in the numeric value column and are cast back to
                            // long. key_type is ignored for these rows, which savePlayer writes
                            // with key_type 'reset_time'.
                            playerTopper.setNextDailyReset((long) value);
                            break;
                        case "next_weekly_reset":
                            playerTopper.setNextWeeklyReset((long) value);
                            break;
                        case "next_monthly_reset":
                            playerTopper.setNextMonthlyReset((long) value);
                            break;
                    }
                }
            }
        } catch (SQLException e) {
            // The failure is logged at info level, and the PlayerTopper filled up to that point is
            // still returned.
            leaderBoard.getLogger().info("Error on loadPlayer: " + e.getMessage());
        }
        // With no rows the result is a fresh, empty PlayerTopper rather than null.
        return playerTopper;
    }

    @Override
    public PlayerReward loadPlayerReward(Player player) {
        // Only the first matching row is read.
        String query = "SELECT data FROM player_rewards WHERE playerId = ?;";
        
        try (Connection connection = dataSource.getConnection();
             PreparedStatement stmt = connection.prepareStatement(query)) {
            
            stmt.setString(1, player.getUniqueId().toString());
            
            try (ResultSet rs = stmt.executeQuery()) {
                if (rs.next()) {
                    String data = rs.getString("data");
                    // The data column holds the JSON built by saveReward, shaped as {"rewards":
                    // {key: value}}, and Gson parses it into a PlayerReward.
                    return GsonUtils.getGson().fromJson(data, PlayerReward.class);
                }
            }
        } catch (SQLException e) {
            leaderBoard.getLogger().info("Error on loadPlayerReward: " + e.getMessage());
        }
        // Returned when the player has no reward row or a SQL error occurred, so callers must
        // handle null.
        return null;
    }

    @Override
    public PlayerRanking loadPlayerRanking(Player player) {
        PlayerRanking playerRanking = new PlayerRanking();
        // The values are the 1-based positions that updateRanking stores under the period
        // 'ranking'.
        String query = "SELECT key_type, value FROM player_metrics WHERE playerId = ? AND period = 'ranking'";
        
        try (Connection connection = dataSource.getConnection();
             PreparedStatement stmt = connection.prepareStatement(query)) {
            
            stmt.setString(1, player.getUniqueId().toString());
            
            try (ResultSet rs = stmt.executeQuery()) {
                while (rs.next()) {
                    String keyType = rs.getString("key_type");
                    long value = rs.getLong("value");
                    playerRanking.getRanking().put(keyType, value);
                }
            }
        } catch (SQLException e) {
            leaderBoard.getLogger().info("Error on loadPlayerRanking: " + e.getMessage());
        }
        return playerRanking;
    }

    @Override
    public void savePlayer(Player player, PlayerTopper playerTopper) {
        // A row that collides with an existing unique key only has its value and last_updated
        // changed; playerName keeps whatever the first insert stored.
        String insertOrUpdate = "INSERT INTO player_metrics (playerId, playerName, key_type, period, value) " +
                "VALUES (?, ?, ?, ?, ?) " +
                "ON DUPLICATE KEY UPDATE value = VALUES(value), last_updated = CURRENT_TIMESTAMP";
        
        try (Connection connection = dataSource.getConnection()) {
            // One statement serves every period; the helpers rebind its parameters before each
            // queued row.
            try (PreparedStatement stmt = connection.prepareStatement(insertOrUpdate)) {
                // The helper calls only queue rows. Nothing reaches the database until
                // executeBatch, so every period is sent in one batch.
                String playerId = player.getUniqueId().toString();
                String playerName = player.getName();
                
                // Save all periods using helper method
                saveHashMap(stmt, playerId, playerName, playerTopper.getDailyRegistry(), "daily_registry");
                saveHashMap(stmt, playerId, playerName, playerTopper.getWeeklyRegistry(), "weekly_registry");
                saveHashMap(stmt, playerId, playerName, playerTopper.getMonthlyRegistry(), "monthly_registry");
                saveHashMap(stmt, playerId, playerName, playerTopper.getDaily(), "daily");
                saveHashMap(stmt, playerId, playerName, playerTopper.getWeekly(), "weekly");
                saveHashMap(stmt, playerId, playerName, playerTopper.getMonthly(), "monthly");
                saveHashMap(stmt, playerId, playerName, playerTopper.getPermanent(), "permanent");
                
                // Save reset times using helper method
                if (playerTopper.getNextDailyReset() > 0) {
                    // Only positive reset times are written. An unset time of 0 queues no row and
                    // leaves any stored row unchanged.
                    saveMetric(stmt, playerId, playerName, "reset_time", "next_daily_reset", playerTopper.getNextDailyReset());
                }
                if (playerTopper.getNextWeeklyReset() > 0) {
                    saveMetric(stmt, playerId, playerName, "reset_time", "next_weekly_reset", playerTopper.getNextWeeklyReset());
                }
                if (playerTopper.getNextMonthlyReset() > 0) {
                    saveMetric(stmt, playerId, playerName, "reset_time", "next_monthly_reset", playerTopper.getNextMonthlyReset());
                }
                stmt.executeBatch();
            }
            // Runs after the statement has closed, so the batched rows are committed together.
            connection.commit();
        } catch (SQLException e) {
            // Both savePlayer overloads log the same message, so the log does not show which
            // overload failed.
            leaderBoard.getLogger().info("Error on savePlayer: " + e.getMessage());
        }
    }

    @Override
    public void savePlayer(Player player, PlayerRanking playerRanking) {
        // The period is fixed as 'ranking' in the SQL, so this statement has four parameters and
        // the position is index 4.
        String insertOrUpdate = "INSERT INTO player_metrics (playerId, playerName, key_type, period, value) " +
                "VALUES (?, ?, ?, 'ranking', ?) " +
                "ON DUPLICATE KEY UPDATE value = VALUES(value), last_updated = CURRENT_TIMESTAMP";
        
        try (Connection connection = dataSource.getConnection()) {
            try (PreparedStatement stmt = connection.prepareStatement(insertOrUpdate)) {
                String playerId = player.getUniqueId().toString();
                String playerName = player.getName();
                
                // JDBC keeps bound parameter values across addBatch, so player id and name are
                // bound once and each loop pass only rebinds the key and position.
                stmt.setString(1, playerId);
                stmt.setString(2, playerName);
                
                // An empty ranking map queues no rows, and the batch then sends nothing.
                for (Map.Entry<String, Long> entry : playerRanking.getRanking().entrySet()) {
                    stmt.setString(3, entry.getKey());
                    stmt.setLong(4, entry.getValue());
                    stmt.addBatch();
                }
                stmt.executeBatch();
            }
            connection.commit();
        } catch (SQLException e) {
            leaderBoard.getLogger().info("Error on savePlayer: " + e.getMessage());
        }
    }

    @Override
    public void saveSyncPlayer(Player player, PlayerTopper playerTopper) {
        // Plain delegation, so the sync save runs the same batched upsert on the calling thread.
        savePlayer(player, playerTopper);
    }

    @Override
    public void saveReward(List<RewardChange> changes) {
        // On insert this creates {"rewards": {k: v}}. On a duplicate key, JSON_SET writes v at
        // path $.rewards.k, overwriting only that key and keeping the other rewards; the player
        // name is refreshed.
        String upsertQuery = "INSERT INTO player_rewards (playerId, playerName, data) " +
                "VALUES (?, ?, JSON_OBJECT('rewards', JSON_OBJECT(?, ?)))" +
                "ON DUPLICATE KEY UPDATE " +
                "data = JSON_SET(data, CONCAT('$.rewards.', ?), ?)," +
                "playerName = VALUES(playerName)";
        
        try (Connection connection = dataSource.getConnection()) {
            // With auto-commit off, the whole list of changes commits or rolls back as one unit.
            connection.setAutoCommit(false);
            try (PreparedStatement stmt = connection.prepareStatement(upsertQuery)) {
                for (RewardChange change : changes) {
                    // Key and value are bound twice, at 3/5 and 4/6, because the insert branch and
                    // the update branch each need their own copy.
                    stmt.setString(1, change.getPlayerId().toString());
                    stmt.setString(2, change.getPlayerName());
                    stmt.setString(3, change.getKey());
                    stmt.setString(4, change.getValue());
                    stmt.setString(5, change.getKey());
                    stmt.setString(6, change.getValue());
                    stmt.addBatch();
                }
                
                // Holds one update count per queued change, and its length is what the log line
                // reports.
                int[] results = stmt.executeBatch();
                
                connection.commit();
                leaderBoard.getLogger().info("Successfully saved " + results.length + " reward changes in batch");
            } catch (SQLException e) {
                // Rolls back the partial batch, then rethrows so the outer catch logs the error at
                // severe level.
                connection.rollback();
                throw e;
            }
        } catch (SQLException e) {
            leaderBoard.getLogger().severe("Error in batch save rewards: " + e.getMessage());
        }
    }

    @Override
    public void deleteReward(Player player) {
        String query = "DELETE FROM player_rewards WHERE playerId = ?";
        
        try (Connection connection = dataSource.getConnection()) {
            connection.setAutoCommit(false);
            try (PreparedStatement stmt = connection.prepareStatement(query)) {
                stmt.setString(1, player.getUniqueId().toString());
                // Removes the player's whole reward row with every key in it; a player with no row
                // deletes nothing.
                stmt.executeUpdate();
            }
            connection.commit();
        } catch (SQLException e) {
            leaderBoard.getLogger().info("Error on deleteReward: " + e.getMessage());
        }
    }

    /**
     * Helper method to save HashMap data to database
     * @param stmt PreparedStatement for inserting/updating
     * @param playerId Player UUID
     * @param playerName Player name
     * @param map HashMap containing the data
     * @param period Period identifier
     * @throws SQLException If database error occurs
     */
    private void saveHashMap(PreparedStatement stmt, String playerId, String playerName, 
                           HashMap<String, Double> map, String period) throws SQLException {
        // Player and period are bound once per map; each entry then rebinds the key and value and
        // queues a row, and an empty map queues nothing. longValue drops any fraction toward zero,
        // so 12.7 is stored as 12 and -3.9 as -3.
        stmt.setString(1, playerId);
        stmt.setString(2, playerName);
        stmt.setString(4, period);
        
        for (Map.Entry<String, Double> entry : map.entrySet()) {
            stmt.setString(3, entry.getKey());
            stmt.setLong(5, entry.getValue().longValue());
            stmt.addBatch();
        }
    }

    /**
     * Helper method to save a single metric to database
     * @param stmt PreparedStatement for inserting/updating
     * @param playerId Player UUID
     * @param playerName Player name
     * @param keyType Key type identifier
     * @param period Period identifier
     * @param value Value to save
     * @throws SQLException If database error occurs
     */
    private void saveMetric(PreparedStatement stmt, String playerId, String playerName, 
                          String keyType, String period, long value) throws SQLException {
        // All five parameters are rebound because the shared statement still holds the bindings
        // from the last saveHashMap call.
        stmt.setString(1, playerId);
        stmt.setString(2, playerName);
        stmt.setString(3, keyType);
        stmt.setString(4, period);
        stmt.setLong(5, value);
        stmt.addBatch();
    }
}

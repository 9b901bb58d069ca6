/*
 * Stores each player's leaderboard counters, reset times, ranking positions and reward JSON in
 * SQLite through one JDBC connection. loadPlayer and savePlayer(PlayerTopper) read and write the
 * same player_metrics rows, and the period column picks which PlayerTopper map a row belongs to.
 * Reset times are stored as rows whose period names the reset. Ranking positions sit in the same
 * table under period 'ranking' and are read into PlayerRanking. Rewards are merged key by key into
 * a JSON document in player_rewards by SQLite's JSON functions and read back whole with Gson. Both
 * savePlayer overloads turn off auto-commit, batch their rows, roll back on failure and restore
 * auto-commit in a finally block.
 */
package io.github.TalviRex.XLeaderBoards.database.types.sql;

import io.github.TalviRex.XLeaderBoards.XLeaderBoard;
import io.github.TalviRex.XLeaderBoards.data.PlayerRanking;
import io.github.TalviRex.XLeaderBoards.data.PlayerReward;
import io.github.TalviRex.XLeaderBoards.data.PlayerTopper;
import io.github.TalviRex.XLeaderBoards.database.repositories.PlayerRepository;
import io.github.TalviRex.XLeaderBoards.tops.RewardChange;
import io.github.TalviRex.XLeaderBoards.utils.GsonUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.Synchronized;

import org.bukkit.entity.Player;

/**
 * SQLite-backed store. Metric rows in player_metrics are keyed by playerId, key_type and period.
 * Rewards are kept as one JSON document per player in player_rewards. All methods share the
 * injected connection and switch its auto-commit, so each holds the connection's lock for its whole
 * run and one thread at a time uses it.
 */
public class PlayerRepositorySQL implements PlayerRepository {

    /**
     * Used only for its logger. It is taken from the plugin singleton in the constructor, so that
     * instance must exist before this repository is built.
     */
    private final XLeaderBoard leaderBoard;
    private final Connection connection;

    public PlayerRepositorySQL(Connection connection) {
        this.leaderBoard = XLeaderBoard.getInstance();
        this.connection = connection;
    }

    /**
     * Carga los datos de un jugador desde SQLite de forma síncrona.
     *
     * @param player el jugador a cargar
     * @return un {@link PlayerTopper} con los datos cargados
     */
    @Override
    @Synchronized("connection")
    public PlayerTopper loadPlayer(Player player) {
        // Starts empty and is returned even when the query fails or finds no rows, so callers get
        // empty maps and unset reset times, not null.
        final PlayerTopper playerTopper = new PlayerTopper();

        String query = "SELECT key_type, period, value FROM player_metrics WHERE playerId = ?;";

        try (PreparedStatement stmt = connection.prepareStatement(query)) {
            stmt.setString(1, player.getUniqueId().toString());

            try (ResultSet rs = stmt.executeQuery()) {
                while (rs.next()) {
                    String keyType = rs.getString("key_type");
                    String period = rs.getString("period");
                    double value = rs.getDouble("value");

                    // Period is matched case-insensitively. Rows with any other period, such as
                    // 'ranking' or 'last_daily_reset', match no case and are skipped.
                    switch (period.toLowerCase()) {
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
                            // Reset rows are saved with key_type 'reset_time', and only their
                            // period is read here. The double is narrowed back to the long value
                            // that saveMetric wrote.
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
            leaderBoard.getLogger().info("Error on loadPlayer: " + e.getMessage());
        }

        return playerTopper;
    }

    /**
     * Carga las recompensas de un jugador desde SQLite de forma síncrona.
     *
     * @param player el jugador a cargar
     * @return un {@link PlayerReward} con las recompensas cargadas
     */
    @Override
    @Synchronized("connection")
    public PlayerReward loadPlayerReward(Player player) {
        String query = "SELECT data FROM player_rewards WHERE playerId = ?;";

        try (PreparedStatement stmt = connection.prepareStatement(query)) {
            stmt.setString(1, player.getUniqueId().toString());

            try (ResultSet rs = stmt.executeQuery()) {
                // Only the first row is used. With no row, or after a logged SQL error, the method
                // falls through to return null, so callers must handle a missing reward.
                if (rs.next()) {
                    String data = rs.getString("data");
                    // The stored text is the document built by saveReward's JSON functions, shaped
                    // as {"rewards": {key: value}}, and Gson maps it onto PlayerReward.
                    return GsonUtils.getGson().fromJson(data, PlayerReward.class);
                }
            }
        } catch (SQLException e) {
            leaderBoard.getLogger().info("Error on loadPlayerReward: " + e.getMessage());
        }

        return null;
    }

    /**
     * Carga los rankings de un jugador desde SQLite de forma síncrona.
     *
     * @param player el jugador a cargar
     * @return un {@link PlayerRanking} con los rankings cargados
     */
    @Override
    @Synchronized("connection")
    public PlayerRanking loadPlayerRanking(Player player) {
        final PlayerRanking playerRanking = new PlayerRanking();

        // Ranking rows are written by savePlayer(PlayerRanking), with key_type as the ranking name
        // and value as the position.
        String query = "SELECT key_type, value FROM player_metrics WHERE playerId = ? AND period = 'ranking';";

        try (PreparedStatement stmt = connection.prepareStatement(query)) {
            stmt.setString(1, player.getUniqueId().toString());

            try (ResultSet rs = stmt.executeQuery()) {
                while (rs.next()) {
                    String keyType = rs.getString("key_type");
                    // Positions are whole numbers, so getLong reads them; a stored position of 3
                    // comes back as 3L under its key.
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
    @Synchronized("connection")
    public void savePlayer(Player player, PlayerTopper playerTopper) {
        // INSERT OR REPLACE relies on the table's key over playerId, key_type and period. Saving a
        // map again overwrites each entry's row instead of adding a second one.
        String insertOrUpdate = "INSERT OR REPLACE INTO player_metrics "
                + "(playerId, playerName, key_type, period, value) VALUES (?, ?, ?, ?, ?);";

        try {
            // Auto-commit is off so that every row of this player goes into one transaction, and a
            // failure part-way leaves none of them written.
            connection.setAutoCommit(false);
            try (PreparedStatement stmt = connection.prepareStatement(insertOrUpdate)) {
                String playerId = player.getUniqueId().toString();
                String playerName = player.getName();

                // Guardar registros
                saveHashMap(stmt, playerId, playerName, playerTopper.getDailyRegistry(), "daily_registry");
                saveHashMap(stmt, playerId, playerName, playerTopper.getWeeklyRegistry(), "weekly_registry");
                saveHashMap(stmt, playerId, playerName, playerTopper.getMonthlyRegistry(), "monthly_registry");

                // Guardar datos regulares
                saveHashMap(stmt, playerId, playerName, playerTopper.getDaily(), "daily");
                saveHashMap(stmt, playerId, playerName, playerTopper.getWeekly(), "weekly");
                saveHashMap(stmt, playerId, playerName, playerTopper.getMonthly(), "monthly");
                saveHashMap(stmt, playerId, playerName, playerTopper.getPermanent(), "permanent");

                // A reset time of 0 or less writes nothing, so any row saved earlier for that
                // reset stays in the table unchanged.
                if (playerTopper.getNextDailyReset() > 0) {
                    saveMetric(stmt, playerId, playerName, "reset_time", "next_daily_reset", playerTopper.getNextDailyReset());
                }
                if (playerTopper.getNextWeeklyReset() > 0) {
                    saveMetric(stmt, playerId, playerName, "reset_time", "next_weekly_reset", playerTopper.getNextWeeklyReset());
                }
                if (playerTopper.getNextMonthlyReset() > 0) {
                    saveMetric(stmt, playerId, playerName, "reset_time", "next_monthly_reset", playerTopper.getNextMonthlyReset());
                }

                // All rows queued by the helpers go out in one batch here. Each queued row keeps
                // the parameters that were bound when addBatch was called.
                stmt.executeBatch();
                connection.commit();
            } catch (SQLException e) {
                // Rolled back and rethrown so that the outer catch logs it. The finally block
                // restores auto-commit before that log happens.
                connection.rollback();
                throw e;
            } finally {
                connection.setAutoCommit(true);
            }
        } catch (SQLException e) {
            leaderBoard.getLogger().info("Error on savePlayer: " + e.getMessage());
        }
    }

    @Override
    @Synchronized("connection")
    public void savePlayer(Player player, PlayerRanking playerRanking) {
        String insertOrUpdate = "INSERT OR REPLACE INTO player_metrics "
                + "(playerId, playerName, key_type, period, value) VALUES (?, ?, ?, 'ranking', ?)";

        try {
            connection.setAutoCommit(false);
            try (PreparedStatement stmt = connection.prepareStatement(insertOrUpdate)) {
                String playerId = player.getUniqueId().toString();
                String playerName = player.getName();

                // Player id and name stay bound across addBatch calls, so only the key and
                // position change per entry. An empty ranking adds nothing to the batch.
                stmt.setString(1, playerId);
                stmt.setString(2, playerName);

                for (Map.Entry<String, Long> entry : playerRanking.getRanking().entrySet()) {
                    stmt.setString(3, entry.getKey());
                    stmt.setLong(4, entry.getValue());
                    stmt.addBatch();
                }

                stmt.executeBatch();
            } catch (SQLException e) {
                connection.rollback();
                throw e;
            } finally {
                connection.setAutoCommit(true);
            }
        } catch (SQLException e) {
            leaderBoard.getLogger().info("Error on savePlayer: " + e.getMessage());
        }
    }

    @Override
    public void saveSyncPlayer(Player player, PlayerTopper playerTopper) {
        // Takes no lock itself; savePlayer takes the connection's lock.
        savePlayer(player, playerTopper);
    }

    @Override
    @Synchronized("connection")
    public void saveReward(List<RewardChange> changes) {
        // For each change, the subquery fetches the player's current JSON. If a row exists,
        // json_set writes the value at '$.rewards.' plus the key and keeps the other keys. If no
        // row exists, COALESCE falls back to a new {"rewards": {key: value}}. The whole row is
        // then replaced with the result. For example, an existing {"rewards":{"a":"1"}} with key b
        // and value 2 becomes {"rewards":{"a":"1","b":"2"}}.
        String upsertQuery = "INSERT OR REPLACE INTO player_rewards (playerId, playerName, data) VALUES (?, ?,"
                + "COALESCE((SELECT json_set(data, '$.rewards.' || ?, ?)"
                + "FROM player_rewards WHERE playerId = ?),"
                + "json_object('rewards', json_object(?, ?))))";

        try {
            connection.setAutoCommit(false);
            try (PreparedStatement stmt = connection.prepareStatement(upsertQuery)) {
                for (RewardChange change : changes) {
                    String playerIdStr = change.getPlayerId().toString();

                    // Seven parameters in query order: id and name for the row, key and value for
                    // json_set, id again for the lookup, then key and value for the new document.
                    stmt.setString(1, playerIdStr);
                    stmt.setString(2, change.getPlayerName());
                    stmt.setString(3, change.getKey());
                    stmt.setString(4, change.getValue());
                    stmt.setString(5, playerIdStr);
                    stmt.setString(6, change.getKey());
                    stmt.setString(7, change.getValue());
                    stmt.addBatch();
                }

                // Each batched statement sees the rows written earlier in this transaction, so
                // several changes for one player build on each other. The logged count is one per
                // change.
                int[] results = stmt.executeBatch();
                connection.commit();
                leaderBoard.getLogger().info("Successfully saved " + results.length + " reward changes in batch");
            } catch (SQLException e) {
                connection.rollback();
                throw e;
            }
        } catch (SQLException e) {
            leaderBoard.getLogger().severe("Error in batch save rewards SQLite: " + e.getMessage());
        }
    }

    @Override
    @Synchronized("connection")
    public void deleteReward(Player player) {
        // Removes the player's whole reward document. For a player without a row it deletes
        // nothing and raises no error.
        String query = "DELETE FROM player_rewards WHERE playerId = ?";
        try {
            connection.setAutoCommit(false);
            try (PreparedStatement stmt = connection.prepareStatement(query)) {
                stmt.setString(1, player.getUniqueId().toString());
                stmt.executeUpdate();
            }
            connection.commit();
        } catch (SQLException e) {
            leaderBoard.getLogger().info("Error on deleteReward: " + e.getMessage());
        }
    }

    private void saveHashMap(PreparedStatement stmt, String playerId, String playerName,
                             HashMap<String, Double> map, String period) throws SQLException {
        // Id, name and period are bound once per map. Key and value are rebound for each entry
        // before each addBatch.
        stmt.setString(1, playerId);
        stmt.setString(2, playerName);
        stmt.setString(4, period);
        for (Map.Entry<String, Double> entry : map.entrySet()) {
            stmt.setString(3, entry.getKey());
            // Stored as a double; the column's integer affinity keeps 12.9 as 12.9.
            stmt.setDouble(5, entry.getValue());
            stmt.addBatch();
        }
    }

    private void saveMetric(PreparedStatement stmt, String playerId, String playerName,
                            String keyType, String period, long value) throws SQLException {
        // Rebinds all five parameters, because saveHashMap leaves the key and value of its last
        // entry bound.
        stmt.setString(1, playerId);
        stmt.setString(2, playerName);
        stmt.setString(3, keyType);
        stmt.setString(4, period);
        stmt.setLong(5, value);
        stmt.addBatch();
    }

}

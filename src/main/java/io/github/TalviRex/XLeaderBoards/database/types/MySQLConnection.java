/*
 * Opens a HikariCP pool to MySQL from config values, creates the player_metrics and player_rewards
 * tables if they are absent, and hands the same pool to the MySQL-backed player and top
 * repositories. Errors while creating tables are logged without stopping connect, and any other
 * exception in connect is logged as well, leaving the repositories unassigned. createIndexes
 * borrows a connection from the pool, so it depends on connect having built dataSource.
 */
package io.github.TalviRex.XLeaderBoards.database.types;

import io.github.TalviRex.XLeaderBoards.XLeaderBoard;
import io.github.TalviRex.XLeaderBoards.database.repositories.DatabaseConnection;
import io.github.TalviRex.XLeaderBoards.database.repositories.PlayerRepository;
import io.github.TalviRex.XLeaderBoards.database.repositories.TopRepository;
import io.github.TalviRex.XLeaderBoards.database.types.mysql.PlayerRepositoryMySQL;
import io.github.TalviRex.XLeaderBoards.database.types.mysql.TopRepositoryMySQL;
import io.github.TalviRex.XLeaderBoards.libs.hikaricp.HikariConfig;
import io.github.TalviRex.XLeaderBoards.libs.hikaricp.HikariDataSource;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

public class MySQLConnection implements DatabaseConnection {

    private final XLeaderBoard leaderBoard = XLeaderBoard.getInstance();
    private PlayerRepository playerRepository;
    private TopRepository topRepository;

    private HikariDataSource dataSource;

    @Override
    public void connect() {
        try {
            HikariConfig config = new HikariConfig();

            config.setJdbcUrl("jdbc:mysql://" + leaderBoard.getConfig().getString("databases.mysql.host") + ":" + leaderBoard.getConfig().getInt("databases.mysql.port") + "/" + leaderBoard.getConfig().getString("databases.mysql.database"));
            config.setUsername(leaderBoard.getConfig().getString("databases.mysql.user"));
            config.setPassword(leaderBoard.getConfig().getString("databases.mysql.password"));

            // These three properties turn on the driver's client-side prepared-statement cache. It
            // holds up to 250 statements, each with at most 2048 characters of SQL.
            config.addDataSourceProperty("cachePrepStmts", "true");
            config.addDataSourceProperty("prepStmtCacheSize", "250");
            config.addDataSourceProperty("prepStmtCacheSqlLimit", "2048");
            config.addDataSourceProperty("autoReconnect", "true");
            config.addDataSourceProperty("leakDetectionThreshold", "true");
            // TLS is left to the driver's default, so the connection is encrypted whenever the
            // server offers it.

            config.setMaximumPoolSize(10);
            // With the pool capped at ten just above, a borrower that waits more than 250 ms for a
            // free connection gets an SQLException. A connection held out for more than 60000 ms,
            // one minute, is logged as a possible leak.
            config.setConnectionTimeout(250);
            config.setLeakDetectionThreshold(60000);
            // The repositories commit their own writes, so pooled connections start without
            // auto-commit.
            config.setAutoCommit(false);

            dataSource = new HikariDataSource(config);

            try (Connection conn = dataSource.getConnection(); Statement stmt = conn.createStatement()) {
                // The unique key gives player_metrics one row per player, metric key and period;
                // for example, one player's kills under two different period values take two rows.
                // playerId fits a 36-character hyphenated UUID, and ON UPDATE CURRENT_TIMESTAMP
                // refreshes last_updated on every update.
                String createTableSQL = "CREATE TABLE IF NOT EXISTS player_metrics ("
                        + "id BIGINT AUTO_INCREMENT PRIMARY KEY,"
                        + "playerId VARCHAR(36) NOT NULL,"
                        + "playerName VARCHAR(255) NOT NULL,"
                        + "key_type VARCHAR(50) NOT NULL,"
                        + "period VARCHAR(20) NOT NULL,"
                        + "value BIGINT NOT NULL DEFAULT 0,"
                        + "last_updated TIMESTAMP DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP,"
                        + "created_at TIMESTAMP DEFAULT CURRENT_TIMESTAMP,"
                        + "UNIQUE KEY unique_player_metric (playerId, key_type, period)"
                        + ") ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_unicode_ci;";


                // player_rewards has no unique key, so one player can have several rows; data is
                // free text.
                String createPlayerRewards = "CREATE TABLE IF NOT EXISTS player_rewards (" +
                        "id BIGINT PRIMARY KEY AUTO_INCREMENT," +
                        "playerId TEXT NOT NULL," +
                        "playerName TEXT NOT NULL," +
                        "data TEXT NOT NULL);";

                stmt.executeUpdate(createTableSQL);
                stmt.executeUpdate(createPlayerRewards);

                stmt.execute("SET SESSION innodb_flush_log_at_trx_commit = 2");
                stmt.execute("SET SESSION sql_log_bin = 0");
                stmt.execute("SET SESSION foreign_key_checks = 0");
                stmt.execute("SET SESSION unique_checks = 0");
                stmt.execute("SET SESSION autocommit = 0");

            } catch (SQLException e) {
                leaderBoard.getLogger().warning("Error on create table player_metrics: " + e.getMessage());
            }

            playerRepository = new PlayerRepositoryMySQL(dataSource);
            topRepository = new TopRepositoryMySQL(dataSource);

            leaderBoard.getLogger().info("Connected to MySQL database correctly.");
        } catch (Exception exception) {
            leaderBoard.getLogger().warning("Error on connect to MySQL database: " + exception.getMessage());
        }
    }

    @Override
    public void createIndexes() {
        // The indexes are tried in order inside one try block. The first SQLException skips the
        // remaining ones and is logged only at info level, so the outcome of connect is unchanged.
        try (Connection conn = dataSource.getConnection(); Statement stmt = conn.createStatement()) {
            // key_type, then period, then value descending matches listing the highest values for
            // one metric and period.
            stmt.execute("CREATE INDEX IF NOT EXISTS idx_key_period_value ON player_metrics (key_type, period, value DESC)");
            stmt.execute("CREATE INDEX IF NOT EXISTS idx_player_key_period ON player_metrics (playerId, key_type, period)");
            // The (period, last_updated) index serves lookups of a period's rows by their last
            // update time.
            stmt.execute("CREATE INDEX IF NOT EXISTS idx_period_updated ON player_metrics (period, last_updated)");
            stmt.execute("CREATE INDEX IF NOT EXISTS idx_player_name ON player_metrics (playerName)");
        } catch (SQLException e) {
            leaderBoard.getLogger().info("Failed to create indexes");
        }
    }

    @Override
    public void close() {
        // The null check lets close run when connect failed before the pool was created.
        if (dataSource != null) {
            dataSource.close();
        }
    }

    @Override
    public PlayerRepository getPlayerRepository() {
        return playerRepository;
    }

    @Override
    public TopRepository getTopRepository() {
        return topRepository;
    }

}

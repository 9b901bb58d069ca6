package io.github.TalviRex.XLeaderBoards.database.types;

import io.github.TalviRex.XLeaderBoards.XLeaderBoard;
import io.github.TalviRex.XLeaderBoards.database.repositories.DatabaseConnection;
import io.github.TalviRex.XLeaderBoards.database.repositories.PlayerRepository;
import io.github.TalviRex.XLeaderBoards.database.repositories.TopRepository;
import io.github.TalviRex.XLeaderBoards.database.types.sql.PlayerRepositorySQL;
import io.github.TalviRex.XLeaderBoards.database.types.sql.TopRepositorySQL;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;

public class SQLConnection implements DatabaseConnection {

    private final XLeaderBoard leaderBoard = XLeaderBoard.getInstance();
    private PlayerRepository playerRepository;
    private TopRepository topRepository;

    private Connection connection;

    @Override
    public void connect() {
        try {
            // The file name is databases.h2.database plus .db, so leaderboard becomes
            // leaderboard.db inside the data folder.
            File dbFile = new File(leaderBoard.getDataFolder(), leaderBoard.getConfig().getString("databases.h2.database") + ".db");
            if (!dbFile.exists()) {
                dbFile.createNewFile();
            }

            // Loading org.sqlite.JDBC registers the driver with DriverManager before the
            // jdbc:sqlite: URL is opened.
            Class.forName("org.sqlite.JDBC");
            connection = DriverManager.getConnection("jdbc:sqlite:" + dbFile);

            try (Statement statement = connection.createStatement()) {
                // AUTOINCREMENT keeps ids from being reused after deletions. UNIQUE(playerId,
                // key_type, period) gives one row per player, metric key and period, as in the
                // MySQL schema.
                String createTable = "CREATE TABLE IF NOT EXISTS player_metrics ("
                        + "id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + "playerId TEXT NOT NULL,"
                        + "playerName TEXT NOT NULL,"
                        + "key_type TEXT NOT NULL,"
                        + "period TEXT NOT NULL,"
                        + "value INTEGER NOT NULL DEFAULT 0,"
                        + "last_updated DATETIME DEFAULT CURRENT_TIMESTAMP,"
                        + "created_at DATETIME DEFAULT CURRENT_TIMESTAMP,"
                        + "UNIQUE(playerId, key_type, period)"
                        + ");";

                String createPlayerRewards = "CREATE TABLE IF NOT EXISTS player_rewards (" +
                        "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                        "playerId TEXT NOT NULL," +
                        "playerName TEXT NOT NULL," +
                        "data TEXT NOT NULL);";

                // SQLite has no ON UPDATE clause, so this trigger stamps last_updated after each
                // update of a row. The trigger's own UPDATE does not fire it again, because SQLite
                // leaves recursive triggers off by default.
                String createTrigger = "CREATE TRIGGER IF NOT EXISTS update_last_updated "
                        + "AFTER UPDATE ON player_metrics "
                        + "FOR EACH ROW "
                        + "BEGIN "
                        + "UPDATE player_metrics SET last_updated = CURRENT_TIMESTAMP WHERE id = NEW.id; "
                        + "END;";

                statement.executeUpdate(createTable);
                statement.executeUpdate(createPlayerRewards);
                statement.executeUpdate(createTrigger);
            }

            try (Statement stmt = connection.createStatement()) {
                // WAL lets readers work while a write is in progress, and NORMAL syncs less often
                // than FULL in that mode. cache_size 10000 is counted in pages, and temp_store
                // MEMORY keeps temporary tables and indices in RAM.
                stmt.execute("PRAGMA journal_mode = WAL");
                stmt.execute("PRAGMA synchronous = NORMAL");
                stmt.execute("PRAGMA cache_size = 10000");
                stmt.execute("PRAGMA temp_store = MEMORY");
            }

            // Both repositories share this one Connection, so their statements run on the same
            // SQLite session.
            playerRepository = new PlayerRepositorySQL(connection);
            topRepository = new TopRepositorySQL(connection);

            leaderBoard.getLogger().info("Connected to SQLite database correctly.");
        } catch (Exception exception) {
            leaderBoard.getLogger().warning("Error on connect to SQLite database " + exception.getMessage());
        }
    }

    @Override
    public void createIndexes() {
        // The first failing CREATE INDEX skips the remaining ones and is logged at info level. The
        // last index speeds up looking up reward rows by playerId.
        try (Statement stmt = connection.createStatement()) {
            stmt.execute("CREATE INDEX IF NOT EXISTS idx_key_period_value ON player_metrics (key_type, period, value DESC)");
            stmt.execute("CREATE INDEX IF NOT EXISTS idx_player_key_period ON player_metrics (playerId, key_type, period)");
            stmt.execute("CREATE INDEX IF NOT EXISTS idx_period_updated ON player_metrics (period, last_updated)");
            stmt.execute("CREATE INDEX IF NOT EXISTS idx_player_name ON player_metrics (playerName)");
            stmt.execute("CREATE INDEX IF NOT EXISTS idx_player_rewards_playerId ON player_rewards(playerId);");
        } catch (SQLException e) {
            leaderBoard.getLogger().info("Failed to create indexes");
        }
    }

    @Override
    public void close() {
        if (connection != null) {
            try {
                connection.close();
            } catch (SQLException e) {
                leaderBoard.getLogger().warning("Error on close SQLite connection: " + e.getMessage());
            }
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

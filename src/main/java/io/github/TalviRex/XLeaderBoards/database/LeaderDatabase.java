/*
 * Chooses one storage backend from the plugin config, opens it, and then exposes that backend's
 * player and top repositories to the rest of the plugin. connect must run before either getter,
 * because the backend field stays null until then; close tolerates that case.
 */
package io.github.TalviRex.XLeaderBoards.database;

import io.github.TalviRex.XLeaderBoards.XLeaderBoard;
import io.github.TalviRex.XLeaderBoards.database.repositories.DatabaseConnection;
import io.github.TalviRex.XLeaderBoards.database.repositories.PlayerRepository;
import io.github.TalviRex.XLeaderBoards.database.repositories.TopRepository;
import io.github.TalviRex.XLeaderBoards.database.types.MongoConnection;
import io.github.TalviRex.XLeaderBoards.database.types.MySQLConnection;
import io.github.TalviRex.XLeaderBoards.database.types.SQLConnection;

public class LeaderDatabase {

    private final XLeaderBoard plugin = XLeaderBoard.getInstance();
    private DatabaseConnection databaseConnection;

    public void connect() {
        // Any value other than mysql or mongodb, in any letter case, selects SQLite: for example
        // "MySQL" selects MySQLConnection, while "h2" or a mistyped value selects SQLConnection.
        String databaseType = plugin.getConfig().getString("databases.databaseType", "h2");

        if (databaseType.equalsIgnoreCase("mysql")) {
            databaseConnection = new MySQLConnection();
        } else if (databaseType.equalsIgnoreCase("mongodb")) {
            databaseConnection = new MongoConnection();
        } else {
            databaseConnection = new SQLConnection();
        }

        // Indexes are created only after connect has set up the backend's client, pool or file.
        databaseConnection.connect();
        databaseConnection.createIndexes();
    }

    public void close() {
        // Nothing is open when the plugin was disabled before connect.
        if (databaseConnection == null) return;
        databaseConnection.close();
    }

    public PlayerRepository getPlayerRepository() {
        return databaseConnection.getPlayerRepository();
    }

    public TopRepository getTopRepository() {
        return databaseConnection.getTopRepository();
    }

}

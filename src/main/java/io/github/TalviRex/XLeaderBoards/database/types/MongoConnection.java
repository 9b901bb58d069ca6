/*
 * Connects to MongoDB with credentials from the plugin config, keeps handles to a tops collection
 * and its ranking companion, and builds Mongo-backed player and top repositories over the same
 * database. connect closes any earlier client first, so it can be called again. createIndexes
 * relies on the collections that connect assigns. Exceptions inside the try block are printed and
 * logged rather than thrown, which leaves the repositories as they were before the call.
 */
package io.github.TalviRex.XLeaderBoards.database.types;

import io.github.TalviRex.XLeaderBoards.XLeaderBoard;
import io.github.TalviRex.XLeaderBoards.database.repositories.DatabaseConnection;
import io.github.TalviRex.XLeaderBoards.database.repositories.PlayerRepository;
import io.github.TalviRex.XLeaderBoards.database.repositories.TopRepository;
import io.github.TalviRex.XLeaderBoards.database.types.mongo.PlayerRepositoryMongo;
import io.github.TalviRex.XLeaderBoards.database.types.mongo.TopRepositoryMongo;
import io.github.TalviRex.XLeaderBoards.libs.bson.Document;
import io.github.TalviRex.XLeaderBoards.libs.mongodb.ConnectionString;
import io.github.TalviRex.XLeaderBoards.libs.mongodb.client.MongoClient;
import io.github.TalviRex.XLeaderBoards.libs.mongodb.client.MongoClients;
import io.github.TalviRex.XLeaderBoards.libs.mongodb.client.MongoCollection;
import io.github.TalviRex.XLeaderBoards.libs.mongodb.client.MongoDatabase;
import io.github.TalviRex.XLeaderBoards.libs.mongodb.client.model.IndexOptions;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import lombok.Getter;

public class MongoConnection implements DatabaseConnection {

    private final XLeaderBoard leaderBoard = XLeaderBoard.getInstance();
    private PlayerRepository playerRepository;
    private TopRepository topRepository;

    private MongoClient mongoClient;

    @Getter
    private MongoCollection<Document> tops;
    @Getter
    private MongoCollection<Document> topsRanking;

    @Override
    public void connect() {
        // Closing the earlier client first keeps a second connect from leaving that client's pool
        // open.
        if (mongoClient != null) {
            mongoClient.close();
        }

        // databaseId names both collections: for "kills" they are "kills" and "kills_ranking".
        String databaseId = leaderBoard.getConfig().getString("databaseId");
        // The user and password are percent-encoded, so characters such as '@', ':' or '/' in them
        // keep the connection string whole.
        String connectionString = "mongodb://"
                + URLEncoder.encode(leaderBoard.getConfig().getString("databases.mongodb.user"), StandardCharsets.UTF_8) + ":"
                + URLEncoder.encode(leaderBoard.getConfig().getString("databases.mongodb.password"), StandardCharsets.UTF_8) + "@"
                + leaderBoard.getConfig().getString("databases.mongodb.host") + ":"
                + leaderBoard.getConfig().getInt("databases.mongodb.port");

        try {
            mongoClient = MongoClients.create(new ConnectionString(connectionString));
            MongoDatabase mongoDatabase = mongoClient
                    .getDatabase(leaderBoard.getConfig().getString("databases.mongodb.database", "leaderboards"));

            tops = mongoDatabase.getCollection(databaseId);
            topsRanking = mongoDatabase.getCollection(databaseId + "_ranking");

            playerRepository = new PlayerRepositoryMongo(mongoDatabase);
            topRepository = new TopRepositoryMongo(mongoDatabase);

            leaderBoard.getLogger().info("Connected to Mongo database correctly.");
        } catch (Exception exception) {
            exception.printStackTrace();
            leaderBoard.getLogger().warning("Error on connect to Mongo database.");
        }
    }

    @Override
    public void createIndexes() {
        // A unique ascending index on uuid allows only one document per player in each collection.
        // Creating an index that already exists with the same options changes nothing, so
        // repeating this on each start adds no work.
        tops.createIndex(new Document("uuid", 1), new IndexOptions().unique(true));
        topsRanking.createIndex(new Document("uuid", 1), new IndexOptions().unique(true));
    }

    @Override
    public void close() {
        // The guard lets close run when connect threw before any client was created.
        if (mongoClient != null) {
            mongoClient.close();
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

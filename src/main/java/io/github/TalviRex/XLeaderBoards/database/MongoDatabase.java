/*
 * Builds a MongoDB client from plugin config and exposes two collections in the configured
 * database, which defaults to "leaderboards". One collection is named by databaseId and the other
 * by databaseId plus "_ranking". load may be called again to reconnect, because it closes any
 * earlier client first. Connection or index errors are printed and logged rather than thrown, so
 * callers see a failure only in the log.
 */
package io.github.TalviRex.XLeaderBoards.database;

import io.github.TalviRex.XLeaderBoards.XLeaderBoard;
import io.github.TalviRex.XLeaderBoards.libs.bson.Document;
import io.github.TalviRex.XLeaderBoards.libs.mongodb.ConnectionString;
import io.github.TalviRex.XLeaderBoards.libs.mongodb.client.MongoClient;
import io.github.TalviRex.XLeaderBoards.libs.mongodb.client.MongoClients;
import io.github.TalviRex.XLeaderBoards.libs.mongodb.client.MongoCollection;
import io.github.TalviRex.XLeaderBoards.libs.mongodb.client.model.IndexOptions;

import lombok.Getter;

public class MongoDatabase {

    private final XLeaderBoard plugin = XLeaderBoard.getInstance();

    private MongoClient mongoClient;
    @Getter
    private MongoCollection<Document> tops, tops_ranking;

    public void load() {
        if(mongoClient != null) {
            mongoClient.close();
        }
        String databaseId = plugin.getConfig().getString("databaseId");
        String connectionString = "mongodb://" + plugin.getConfig().getString("databases.mongodb.user") + ":" + plugin.getConfig().getString("databases.mongodb.password")
                                + "@" + plugin.getConfig().getString("databases.mongodb.host") + ":" + plugin.getConfig().getInt("databases.mongodb.port");
        try {
            mongoClient = MongoClients.create(new ConnectionString(connectionString));
            tops = mongoClient.getDatabase(plugin.getConfig().getString("databases.mongodb.database", "leaderboards")).getCollection(databaseId);
            tops_ranking = mongoClient.getDatabase(plugin.getConfig().getString("databases.mongodb.database", "leaderboards")).getCollection(databaseId + "_ranking");
            // Both collections get a unique ascending index on uuid, so each collection can hold
            // at most one document per uuid.
            tops.createIndex(new Document("uuid", 1), new IndexOptions().unique(true));
            tops_ranking.createIndex(new Document("uuid", 1), new IndexOptions().unique(true));
            plugin.getLogger().info("Connected to Mongo database correctly.");
        }catch (Exception exception) {
            exception.printStackTrace();
            plugin.getLogger().warning("Error on connect to Mongo database.");

        }
    }

    public void close() {
        if(mongoClient != null) mongoClient.close();
    }

}

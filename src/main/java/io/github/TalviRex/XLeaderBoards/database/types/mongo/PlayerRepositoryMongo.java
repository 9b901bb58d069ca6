/*
 * Keeps each player's leaderboard stats, ranking places and pending rewards in three MongoDB
 * collections, each record keyed by the player's UUID string. The serialized object sits under
 * "data": it is written as Gson JSON parsed into a BSON Document, and read back by turning that
 * subdocument into JSON and parsing it with Gson. When no stats or ranking record exists yet,
 * loading creates an empty object and queues an upsert, so later loads find it. The asynchronous
 * saves run their write on the plugin executor, while saveSyncPlayer writes on the calling thread.
 */
package io.github.TalviRex.XLeaderBoards.database.types.mongo;

import io.github.TalviRex.XLeaderBoards.XLeaderBoard;
import io.github.TalviRex.XLeaderBoards.data.PlayerRanking;
import io.github.TalviRex.XLeaderBoards.data.PlayerReward;
import io.github.TalviRex.XLeaderBoards.data.PlayerTopper;
import io.github.TalviRex.XLeaderBoards.database.repositories.PlayerRepository;
import io.github.TalviRex.XLeaderBoards.libs.bson.Document;
import io.github.TalviRex.XLeaderBoards.libs.bson.conversions.Bson;
import io.github.TalviRex.XLeaderBoards.libs.mongodb.bulk.BulkWriteResult;
import io.github.TalviRex.XLeaderBoards.libs.mongodb.client.MongoCollection;
import io.github.TalviRex.XLeaderBoards.libs.mongodb.client.MongoDatabase;
import io.github.TalviRex.XLeaderBoards.libs.mongodb.client.model.Filters;
import io.github.TalviRex.XLeaderBoards.libs.mongodb.client.model.UpdateOneModel;
import io.github.TalviRex.XLeaderBoards.libs.mongodb.client.model.UpdateOptions;
import io.github.TalviRex.XLeaderBoards.libs.mongodb.client.model.Updates;
import io.github.TalviRex.XLeaderBoards.libs.mongodb.client.model.WriteModel;
import io.github.TalviRex.XLeaderBoards.tops.RewardChange;
import io.github.TalviRex.XLeaderBoards.utils.GsonUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import lombok.Getter;

import org.bukkit.entity.Player;

public class PlayerRepositoryMongo implements PlayerRepository {

    private final XLeaderBoard plugin = XLeaderBoard.getInstance();

    @Getter
    private final MongoCollection<Document> tops;
    @Getter
    private final MongoCollection<Document> topsRanking;
    @Getter
    private final MongoCollection<Document> rewards;

    /**
     * Collection names come from the configured databaseId; for "lb" they are lb, lb_ranking and
     * lb_rewards, the same names TopRepositoryMongo opens.
     */
    public PlayerRepositoryMongo(MongoDatabase database) {
        final String databaseId = plugin.getConfig().getString("databaseId");
        this.tops = database.getCollection(databaseId);
        this.topsRanking = database.getCollection(databaseId + "_ranking");
        this.rewards = database.getCollection(databaseId + "_rewards");
    }

    @Override
    public PlayerTopper loadPlayer(Player player) {
        // first() yields null when no document has this UUID, which selects the create branch
        // below.
        Document topDocument = tops.find(new Document("uuid", player.getUniqueId().toString())).first();
        PlayerTopper playerTopper;
        if (topDocument == null) {
            playerTopper = new PlayerTopper();
            // The new empty object is returned at once, while its upsert runs later on the
            // executor.
            savePlayer(player, playerTopper);
        } else {
            // The cast expects "data" to be an embedded document; it is converted with GsonUtils'
            // writer settings so Gson can parse the JSON back into the class.
            Document data = (Document) topDocument.get("data");
            playerTopper = parseJsonString(data.toJson(GsonUtils.getWriterSettings()),
                    PlayerTopper.class);
        }
        return playerTopper;
    }

    @Override
    public PlayerReward loadPlayerReward(Player player) {
        Document rewardDocument = rewards.find(new Document("uuid", player.getUniqueId().toString())).first();

        // Unlike the stats and ranking loads, a missing reward record is not created, and callers
        // get null.
        if (rewardDocument != null) {
            Document data = (Document) rewardDocument.get("data");
            return parseJsonString(data.toJson(GsonUtils.getWriterSettings()),
                    PlayerReward.class);
        }

        return null;
    }

    @Override
    public PlayerRanking loadPlayerRanking(Player player) {
        Document topRanking = topsRanking.find(new Document("uuid", player.getUniqueId().toString())).first();
        PlayerRanking playerRanking;
        if (topRanking == null) {
            playerRanking = new PlayerRanking();
            savePlayer(player, playerRanking);
        } else {
            Document data = (Document) topRanking.get("data");
            playerRanking = parseJsonString(data.toJson(GsonUtils.getWriterSettings()),
                    PlayerRanking.class);
        }
        return playerRanking;
    }

    @Override
    public void saveSyncPlayer(Player player, PlayerTopper playerTopper) {
        final Document newPlayer = new Document();

        newPlayer.put("uuid", player.getUniqueId().toString());
        newPlayer.put("name", player.getName());
        newPlayer.put("data", toDocument(playerTopper));
        newPlayer.put("lastEdited", System.currentTimeMillis());

        // $set with upsert replaces only these four fields when the UUID matches and inserts a new
        // document otherwise; lastEdited is epoch milliseconds.
        tops.updateOne(new Document("uuid", player.getUniqueId().toString()), new Document("$set", newPlayer),
                new UpdateOptions().upsert(true));
    }

    @Override
    public void savePlayer(Player player, PlayerTopper playerTopper) {
        // The document, including the serialized topper, is built on the calling thread, so
        // changes made to playerTopper after this call are not in the write; only the update
        // itself runs on the executor.
        final Document newPlayer = new Document();

        newPlayer.put("uuid", player.getUniqueId().toString());
        newPlayer.put("name", player.getName());
        newPlayer.put("data", toDocument(playerTopper));
        newPlayer.put("lastEdited", System.currentTimeMillis());

        plugin.getExecutor().execute(() ->
                tops.updateOne(new Document("uuid", player.getUniqueId().toString()), new Document("$set", newPlayer),
                        new UpdateOptions().upsert(true))
        );
    }

    @Override
    public void savePlayer(Player player, PlayerRanking playerRanking) {
        // Same as the stats save, but the update targets the ranking collection.
        final Document newPlayer = new Document();

        newPlayer.put("uuid", player.getUniqueId().toString());
        newPlayer.put("name", player.getName());
        newPlayer.put("data", toDocument(playerRanking));
        newPlayer.put("lastEdited", System.currentTimeMillis());

        plugin.getExecutor().execute(() ->
                topsRanking.updateOne(new Document("uuid", player.getUniqueId().toString()), new Document("$set", newPlayer),
                        new UpdateOptions().upsert(true))
        );
    }

    @Override
    public void saveReward(List<RewardChange> changes) {
        // A null or empty list returns before any bulk write is sent.
        if (changes == null || changes.isEmpty()) {
            return;
        }

        List<WriteModel<Document>> operations = new ArrayList<>();

        // Each change becomes its own upsert, so several changes for one player are separate
        // operations within the same batch.
        for (RewardChange change : changes) {
            final String playerIdStr = change.getPlayerId().toString();

            Bson filter = Filters.eq("uuid", playerIdStr);

            // playerName is refreshed on every call, while uuid and createdAt are written only
            // when the document is first inserted. The rewards sit under data, as
            // loadPlayerReward reads them.
            Bson update = Updates.combine(
                    Updates.set("playerName", change.getPlayerName()),
                    Updates.set("data.rewards." + change.getKey(), change.getValue()),
                    Updates.setOnInsert("uuid", playerIdStr),
                    Updates.setOnInsert("createdAt", new Date())
            );

            // For a change with key "daily", the second set writes data.rewards.daily and leaves
            // any other reward keys in place.
            UpdateOneModel<Document> updateOperation = new UpdateOneModel<>(
                    filter,
                    update,
                    new UpdateOptions().upsert(true)
            );
            operations.add(updateOperation);
        }

        try {
            // The counts are only logged. A failure is logged at severe and not rethrown, so
            // callers are not told that the save failed.
            BulkWriteResult result = rewards.bulkWrite(operations);
            plugin.getLogger().info(
                    String.format("Batch operation completed - Matched: %d, Modified: %d, Inserted: %d",
                            result.getMatchedCount(),
                            result.getModifiedCount(),
                            result.getInsertedCount()
                    )
            );
        } catch (Exception e) {
            plugin.getLogger().severe("Error in MongoDB batch save rewards: " + e.getMessage());
        }
    }

    @Override
    public void deleteReward(Player player) {
        try {
            // deleteOne removes at most one document with this UUID; errors are logged and
            // swallowed.
            rewards.deleteOne(new Document("uuid", player.getUniqueId().toString()));
        } catch (Exception e) {
            plugin.getLogger().info("Error on deleteReward: " + e.getMessage());
        }
    }

    /**
     * Object to Gson JSON to BSON Document, the reverse of the JSON route used by the loads.
     */
    public Document toDocument(Object object) {
        return Document.parse(GsonUtils.getGson().toJson(object));
    }

    public <T> T parseJsonString(String json, Class<T> classOfT) {
        return GsonUtils.getGson().fromJson(json, classOfT);
    }

}

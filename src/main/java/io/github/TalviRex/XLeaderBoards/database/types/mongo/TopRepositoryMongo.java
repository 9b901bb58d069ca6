/*
 * Reads leaderboards from the per-player stats collection and keeps rank numbers in its "_ranking"
 * companion. getTop sorts players by a dotted field path and returns the best entries keyed "1",
 * "2" and so on. updateRanking walks every player with a nonzero value for a field, from highest
 * to lowest, and writes each position under a keyword in batches of a configured size, then
 * removes that keyword from players who were not listed. resetDateTop overwrites one period's
 * stats and registry for every player and stamps that period's last and next reset times.
 */
package io.github.TalviRex.XLeaderBoards.database.types.mongo;

import io.github.TalviRex.XLeaderBoards.XLeaderBoard;
import io.github.TalviRex.XLeaderBoards.database.repositories.TopRepository;
import io.github.TalviRex.XLeaderBoards.libs.bson.Document;
import io.github.TalviRex.XLeaderBoards.libs.mongodb.client.AggregateIterable;
import io.github.TalviRex.XLeaderBoards.libs.mongodb.client.MongoCollection;
import io.github.TalviRex.XLeaderBoards.libs.mongodb.client.MongoCursor;
import io.github.TalviRex.XLeaderBoards.libs.mongodb.client.MongoDatabase;
import io.github.TalviRex.XLeaderBoards.libs.mongodb.client.model.UpdateOneModel;
import io.github.TalviRex.XLeaderBoards.libs.mongodb.client.model.UpdateOptions;
import io.github.TalviRex.XLeaderBoards.libs.mongodb.client.model.WriteModel;
import io.github.TalviRex.XLeaderBoards.tops.TopDate;
import io.github.TalviRex.XLeaderBoards.utils.LeaderUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import lombok.Getter;

public class TopRepositoryMongo implements TopRepository {

    private final XLeaderBoard leaderBoard = XLeaderBoard.getInstance();

    @Getter
    private final MongoCollection<Document> tops;
    @Getter
    private final MongoCollection<Document> topsRanking;

    public TopRepositoryMongo(MongoDatabase database) {
        final String databaseId = leaderBoard.getConfig().getString("databaseId");

        this.tops = database.getCollection(databaseId);
        this.topsRanking = database.getCollection(databaseId + "_ranking");
    }

    @Override
    public Document getTop(String pathData, int entries) {
        final Document totalTop = new Document();
        final Document projection = new Document("name", 1).append("uuid", 1).append(pathData, 1);
        // Starts at 1 so the highest value is stored under key "1"; with entries 3 the keys are
        // "1", "2", "3".
        final AtomicInteger index = new AtomicInteger(1);
        // Players lacking the field are dropped, the rest are sorted descending, and the list is
        // cut to entries before projecting.
        AggregateIterable<Document> result = tops.aggregate(Arrays.asList(
                new Document("$match", new Document(pathData, new Document("$exists", true))),
                new Document("$sort", new Document(pathData, -1)),
                new Document("$limit", entries),
                new Document("$project", projection)
        ));

        try (MongoCursor<Document> cursor = result.cursor()) {
            while (cursor.hasNext()) {
                final Document document = cursor.next();
                // A path such as "data.kills" is split into ["data", "kills"] to read the nested
                // value.
                final Number numberValue = document.getEmbedded(Arrays.asList(pathData.split("\\.")), Number.class);
                if (numberValue != null) {
                    // amount keeps the stored numeric type, so integer scores stay integers, and a
                    // null value becomes 0.0.
                    if (numberValue instanceof Double) {
                        document.put("amount", numberValue.doubleValue());
                    } else if (numberValue instanceof Integer) {
                        document.put("amount", numberValue.intValue());
                    } else if (numberValue instanceof Long) {
                        document.put("amount", numberValue.longValue());
                    }
                } else {
                    document.put("amount", 0D);
                }
                // _id survives $project by default, and projecting a dotted path keeps a nested
                // data subdocument; both are dropped once amount holds the value.
                document.remove("_id");
                document.remove("data");
                totalTop.put(String.valueOf(index.getAndIncrement()), document);
            }
        }
        return totalTop;
    }

    @Override
    public void updateRanking(String database, String sortKey, String keyword) {
        // Zero scores are excluded from ranking, and allowDiskUse lets the sort spill to disk on
        // large collections.
        AggregateIterable<Document> result = tops.aggregate(Arrays.asList(
                new Document("$match", new Document(sortKey, new Document("$exists", true).append("$ne", 0))),
                new Document("$sort", new Document(sortKey, -1))
        )).allowDiskUse(true);

        try (MongoCursor<Document> cursor = result.cursor()) {
            int rank = 0;
            long start = System.currentTimeMillis();
            List<WriteModel<Document>> bulkOperations = new ArrayList<>();
            List<String> ranked = new ArrayList<>();
            int BATCH_SIZE = leaderBoard.getConfigManager().getMaxBulkSize();
            while (cursor.hasNext()) {
                rank++;
                final Document document = cursor.next();
                if (!document.containsKey("uuid")) {
                    continue;
                }

                ranked.add(document.getString("uuid"));
                Document filter = new Document("uuid", document.getString("uuid"));
                // The highest score gets rank 1; equal scores still receive consecutive distinct
                // ranks in sort order.
                Document update = new Document("$set", new Document(keyword, rank));

                bulkOperations.add(new UpdateOneModel<>(filter, update, new UpdateOptions().upsert(true)));

                // The batch is flushed each time it reaches the configured size; for 1200 players
                // with size 500, that gives writes of 500 and 500 here and a final 200 after the
                // loop.
                if (bulkOperations.size() == BATCH_SIZE) {
                    topsRanking.bulkWrite(bulkOperations);
                    bulkOperations.clear();  // Clear the batch to start a new one.
                }
            }

            if (!bulkOperations.isEmpty()) {
                topsRanking.bulkWrite(bulkOperations);
            }
            // A player not ranked in this run keeps no old place for this keyword.
            topsRanking.updateMany(new Document(keyword, new Document("$exists", true)).append("uuid", new Document("$nin", ranked)),
                    new Document("$unset", new Document(keyword, "")));

            // The elapsed time covers the aggregation read, every bulk write and the cleanup of
            // stale keywords.
            long end = System.currentTimeMillis();
            leaderBoard.sendDebugMessage("Updated ranking " + sortKey + " in keyword " + keyword + " " + LeaderUtils.millisToLongDHMS(end - start) + " total ranking " + rank + " in database " + database);
        }
    }

    @Override
    public void resetDateTop(String key, String top, TopDate topDate) {
        List<WriteModel<Document>> bulkOperations = new ArrayList<>();
        // The reset fields are the same for every player, so one resetDoc is reused in every
        // update.
        int batchSize = leaderBoard.getConfigManager().getMaxResetBulkSize();
        // Setting key and its registry to empty maps clears that period's stats for every player.
        Document resetDoc = new Document(key, new HashMap<>()).append(key + "Registry", new HashMap<>());

        // Any value other than "daily" or "weekly" is treated as monthly; the last reset is
        // stamped with the current epoch milliseconds, and the next reset comes from topDate.
        if (top.equals("daily")) {
            resetDoc.append("lastDailyReset", System.currentTimeMillis())
                    .append("nextDailyReset", topDate.getNextDaily());
        } else if(top.equals("weekly")) {
            resetDoc.append("lastWeeklyReset", System.currentTimeMillis())
                    .append("nextWeeklyReset", topDate.getNextWeekly());
        } else {
            resetDoc.append("lastMonthlyReset", System.currentTimeMillis())
                    .append("nextMonthlyReset", topDate.getNextMonthly());
        }

        // Every stats document is visited and matched by its uuid. Without upsert, no documents
        // are created.
        try (MongoCursor<Document> cursor = tops.find().cursor()) {
            while (cursor.hasNext()) {
                final Document document = cursor.next();

                Document update = new Document("$set", resetDoc);
                bulkOperations.add(new UpdateOneModel<>(new Document("uuid", document.getString("uuid")), update));

                // Flushed at the configured reset batch size, with the remainder written after the
                // loop.
                if (bulkOperations.size() == batchSize) {
                    tops.bulkWrite(bulkOperations);
                    bulkOperations.clear();
                }
            }

            if (!bulkOperations.isEmpty()) {
                tops.bulkWrite(bulkOperations);
            }
        }
    }

}

package io.github.TalviRex.XLeaderBoards.database.types.sql;

import io.github.TalviRex.XLeaderBoards.XLeaderBoard;
import io.github.TalviRex.XLeaderBoards.database.repositories.TopRepository;
import io.github.TalviRex.XLeaderBoards.libs.bson.Document;
import io.github.TalviRex.XLeaderBoards.tops.TopDate;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.concurrent.atomic.AtomicInteger;

import lombok.Synchronized;

/**
 * Builds leaderboard views and ranking positions over the player_metrics table that
 * PlayerRepositorySQL also writes. Each method holds the shared connection's lock for its whole
 * run, as PlayerRepositorySQL's do.
 */
public class TopRepositorySQL implements TopRepository {

    private final XLeaderBoard leaderBoard;
    private final Connection connection;

    public TopRepositorySQL(Connection connection) {
        this.leaderBoard = XLeaderBoard.getInstance();
        this.connection = connection;
    }

    /**
     * Obtiene el top de jugadores de forma síncrona desde SQLite.
     *
     * @param pathData   la ruta del dato a obtener
     * @param entries    el límite máximo de resultados
     * @return el documento con el top de jugadores
     */
    @Override
    @Synchronized("connection")
    public Document getTop(final String pathData, final int entries) {
        final Document totalTop = new Document();
        final AtomicInteger index = new AtomicInteger(1);

        // Extraer period y key_type del pathData (formato: prefijo.period.key_type)
        final String[] pathParts = pathData.split("\\.");
        if (pathParts.length < 3) {
            return totalTop;
        }

        String period = pathParts[1];
        String keyType = pathParts[2];

        // Zero and negative values never appear in the top. Ties have no defined order, so equal
        // scores may swap places between calls.
        String query = "SELECT playerId, playerName, value FROM player_metrics " +
                "WHERE period = ? AND key_type = ? AND value > 0 " +
                "ORDER BY value DESC LIMIT ?";

        try (PreparedStatement stmt = connection.prepareStatement(query)) {
            stmt.setString(1, period);
            stmt.setString(2, keyType);
            stmt.setInt(3, entries);

            try (ResultSet rs = stmt.executeQuery()) {
                while (rs.next()) {
                    Document document = new Document();
                    document.put("uuid", rs.getString("playerId"));
                    document.put("name", rs.getString("playerName"));
                    document.put("amount", rs.getLong("value"));

                    // Positions are string keys starting at "1". Values are read as long, so
                    // fractional scores lose their decimals.
                    totalTop.put(String.valueOf(index.getAndIncrement()), document);
                }
            }
        } catch (SQLException e) {
            leaderBoard.getLogger().info("Error on getTop: " + e.getMessage());
        }

        return totalTop;
    }

    /**
     * Actualiza el ranking de jugadores de forma síncrona en SQLite.
     * <p>
     * Calcula y actualiza las posiciones de ranking para todos los jugadores basándose
     * en los valores del período y tipo de key especificados.
     * Guarda el resultado en la tabla player_metrics con period = 'ranking'.
     *
     * @param database el nombre de la base de datos (solo para el mensaje de depuración)
     * @param sortKey  la ruta del dato para el ranking (formato: prefijo.period.key_type)
     * @param keyword  el nombre de la clave para el ranking (con prefijo data.ranking.)
     */
    @Override
    @Synchronized("connection")
    public void updateRanking(String database, String sortKey, String keyword) {
        final long start = System.currentTimeMillis();

        // Extraer period y key_type del sortKey
        final String[] pathParts = sortKey.split("\\.");
        if (pathParts.length < 3) {
            return;
        }

        // For example, "data.ranking.weekly_kills" becomes key_type "weekly_kills". resetDateTop
        // only clears ranking keys that start with the period name and an underscore, so keywords
        // need that shape to be cleared on reset.
        String replaced = keyword.replace("data.ranking.", "");

        String period = pathParts[1];
        String keyType = pathParts[2];

        String selectQuery = "SELECT playerId, playerName FROM player_metrics " +
                "WHERE period = ? AND key_type = ? AND value > 0 " +
                "ORDER BY value DESC";

        try {
            connection.setAutoCommit(false);

            String insertOrUpdate = "INSERT OR REPLACE INTO player_metrics "
                    + "(playerId, playerName, key_type, period, value) VALUES (?, ?, ?, 'ranking', ?)";

            try (PreparedStatement selectStmt = connection.prepareStatement(selectQuery);
                 PreparedStatement updateStmt = connection.prepareStatement(insertOrUpdate)) {

                // The rows of this ranking are cleared first, in the same transaction, so a player
                // who is no longer ranked keeps no old place.
                try (PreparedStatement deleteStmt = connection.prepareStatement("DELETE FROM player_metrics WHERE period = 'ranking' AND key_type = ?")) {
                    deleteStmt.setString(1, replaced);
                    deleteStmt.executeUpdate();
                }

                // Obtener el top ordenado
                selectStmt.setString(1, period);
                selectStmt.setString(2, keyType);

                try (ResultSet rs = selectStmt.executeQuery()) {
                    int rank = 0;
                    int batchCount = 0;
                    final int BATCH_SIZE = 1000;

                    // Rank follows result order: the highest value gets 1, then 2, 3 and so on.
                    // Only players with a positive value get a row written.
                    while (rs.next()) {
                        rank++;
                        String playerId = rs.getString("playerId");
                        String playerName = rs.getString("playerName");

                        // Actualizar ranking del jugador (usando prepared statement reutilizado)
                        updateStmt.setString(1, playerId);
                        updateStmt.setString(2, playerName);
                        updateStmt.setString(3, replaced);

                        updateStmt.setLong(4, rank);
                        updateStmt.addBatch();

                        batchCount++;
                        // Flushing every 1000 rows bounds batch size. All batches share one
                        // transaction that is committed once, and a failure rolls back every row
                        // written so far.
                        if (batchCount == BATCH_SIZE) {
                            updateStmt.executeBatch();
                            batchCount = 0;
                        }
                    }

                    if (batchCount > 0) {
                        updateStmt.executeBatch();
                    }

                    connection.commit();

                    long end = System.currentTimeMillis();

                    leaderBoard.sendDebugMessage("Updated ranking " + sortKey + " in keyword " + keyword + " in " + (end - start) + "ms, total ranking " + rank + " in database " + database);
                }
            } catch (SQLException e) {
                connection.rollback();
                leaderBoard.getLogger().info("Error on updateRanking: " + e.getMessage());
            } finally {
                connection.setAutoCommit(true);
            }
        } catch (SQLException e) {
            leaderBoard.getLogger().info("Error on updateRanking: " + e.getMessage());
        }
    }

    @Override
    @Synchronized("connection")
    public void resetDateTop(final String pathData, final String topName, final TopDate topDate) {
        try {
            connection.setAutoCommit(false);

            try {
                // Períodos a eliminar según el tipo de top, incluyendo su registro
                String[] periodsToDelete;
                // Daily, weekly and monthly also clear their matching *_registry period. Any other
                // name clears only the period with exactly that name.
                switch (topName) {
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
                        periodsToDelete = new String[]{topName};
                        break;
                }

                // Eliminar por periodo igual a topName (TODAS las keys de este período)
                int totalDeleted = 0;
                for (String periodToDelete : periodsToDelete) {
                    String deletePeriod = "DELETE FROM player_metrics WHERE period = ?";
                    try (PreparedStatement deletePeriodStmt = connection.prepareStatement(deletePeriod)) {
                        deletePeriodStmt.setString(1, periodToDelete);
                        int deletedRows = deletePeriodStmt.executeUpdate();
                        totalDeleted += deletedRows;
                        leaderBoard.sendDebugMessage("Deleted " + deletedRows + " entries for period '" + periodToDelete + "'");
                    }
                }

                // Eliminar rankings cuyas keys empiezan por topName seguido de '_'
                String deleteRanking = "DELETE FROM player_metrics WHERE period = 'ranking' AND key_type LIKE ?";
                try (PreparedStatement deleteRankingStmt = connection.prepareStatement(deleteRanking)) {
                    // In LIKE, "_" matches any single character, so "daily_%" matches every
                    // key_type that starts with "daily" followed by at least one more character.
                    deleteRankingStmt.setString(1, topName + "_%");
                    int deletedRankingRows = deleteRankingStmt.executeUpdate();
                    totalDeleted += deletedRankingRows;
                    leaderBoard.sendDebugMessage("Deleted " + deletedRankingRows + " ranking entries for period starting with '" + topName + "_'");
                }

                leaderBoard.sendDebugMessage("Total deleted entries: " + totalDeleted);

                // Guardar las fechas de reinicio como métricas especiales
                String insertOrUpdate = "INSERT OR REPLACE INTO player_metrics "
                        + "(playerId, playerName, key_type, period, value) VALUES (?, ?, ?, ?, ?)";

                // Obtener todos los jugadores para actualizar su información
                String selectPlayers = "SELECT DISTINCT playerId, playerName FROM player_metrics";

                try (PreparedStatement selectStmt = connection.prepareStatement(selectPlayers);
                     PreparedStatement updateStmt = connection.prepareStatement(insertOrUpdate);
                     ResultSet rs = selectStmt.executeQuery()) {

                    int batchCount = 0;
                    final int BATCH_SIZE = 1000;
                    long currentTime = System.currentTimeMillis();
                    String resetPeriod = "";
                    long nextReset = 0;

                    // Only daily, weekly and monthly map to a next_*_reset period that loadPlayer
                    // reads back.
                    switch (topName) {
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
                        default:
                            break;
                    }

                    while (rs.next()) {
                        String playerId = rs.getString("playerId");
                        String playerName = rs.getString("playerName");

                        // Insertar metadato de reinicio
                        updateStmt.setString(1, playerId);
                        updateStmt.setString(2, playerName);
                        updateStmt.setString(3, "reset_time");
                        // The last_<topName>_reset row holds the current time in epoch
                        // milliseconds; loadPlayer does not read this period.
                        updateStmt.setString(4, "last_" + topName + "_reset");
                        updateStmt.setLong(5, currentTime);
                        updateStmt.addBatch();

                        // Insertar fecha de próximo reinicio; a period without a next reset gets
                        // no row.
                        if (!resetPeriod.isEmpty()) {
                            updateStmt.setString(1, playerId);
                            updateStmt.setString(2, playerName);
                            updateStmt.setString(3, "reset_time");
                            updateStmt.setString(4, resetPeriod);
                            updateStmt.setLong(5, nextReset);
                            updateStmt.addBatch();
                        }

                        // Two rows per player, so the batch flushes roughly every 500 players.
                        batchCount += 2;

                        if (batchCount >= BATCH_SIZE) {
                            updateStmt.executeBatch();
                            batchCount = 0;
                        }
                    }

                    if (batchCount > 0) {
                        updateStmt.executeBatch();
                    }
                }

                connection.commit();
                leaderBoard.sendDebugMessage("Successfully reset ALL keys for period '" + topName + "' and related registries and rankings "
                        + "- total entries deleted: " + totalDeleted);
            } catch (SQLException e) {
                // Any failure rolls back the deletes and the reset rows together, leaving the
                // previous period data in place, and is logged.
                connection.rollback();
                leaderBoard.getLogger().warning("Error on resetDateTop: " + e.getMessage());
            } finally {
                connection.setAutoCommit(true);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

}

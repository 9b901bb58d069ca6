/*
 * Contract for a storage backend: connect, create indexes, serve two repositories, then close.
 */
package io.github.TalviRex.XLeaderBoards.database.repositories;

public interface DatabaseConnection {

    void connect();
    void createIndexes();
    void close();

    PlayerRepository getPlayerRepository();
    TopRepository getTopRepository();

}

/*
 * Per-player session holding the player and a top time string, kept in a static map keyed by UUID
 * that add, get and remove edit directly. Entries stay until remove is called, and get returns
 * null for an unknown UUID.
 */
package io.github.TalviRex.XLeaderBoards.api;

import java.util.HashMap;
import java.util.UUID;

import lombok.Data;

import org.bukkit.entity.Player;

@Data
public class LeaderSession {

    public static final HashMap<UUID, LeaderSession> PVE_SESSION = new HashMap<>();
    private final Player player;
    private String topTime;

    public LeaderSession(Player player, String time) {
        this.player = player;
        this.topTime = time;
    }

    public static LeaderSession get(UUID uuid) {
        return PVE_SESSION.get(uuid);
    }

    public static void add(UUID uuid, LeaderSession session) {
        PVE_SESSION.put(uuid, session);
    }

    public static void remove(UUID uuid) {
        PVE_SESSION.remove(uuid);
    }
}

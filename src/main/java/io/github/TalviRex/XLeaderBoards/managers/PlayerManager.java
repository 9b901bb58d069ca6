/*
 * Keeps two in-memory caches of each player's leaderboard data, one for tracked amounts and one
 * for ranking, filled from the database repository by the load methods and read back by UUID.
 * Saves go the other way: savePlayer writes the cached amounts, and forceSaveSync first recomputes
 * every board's period values from placeholders, then writes them. A player who was never loaded
 * has no entry, so the getters return null and the save paths skip them.
 */
package io.github.TalviRex.XLeaderBoards.managers;

import io.github.TalviRex.XLeaderBoards.XLeaderBoard;
import io.github.TalviRex.XLeaderBoards.data.PlayerRanking;
import io.github.TalviRex.XLeaderBoards.data.PlayerTopper;
import io.github.TalviRex.XLeaderBoards.tops.TopData;

import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import lombok.Getter;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

/**
 * Caches per-player data in memory, keyed by UUID; entries are replaced on every load. Players
 * joining at once are loaded on several threads, so the maps are concurrent.
 */
public class PlayerManager {

    private final XLeaderBoard plugin;
    @Getter
    private final ConcurrentHashMap<UUID, PlayerTopper> players;
    @Getter
    private final ConcurrentHashMap<UUID, PlayerRanking> playersRanking;

    public PlayerManager() {
        this.plugin = XLeaderBoard.getInstance();
        this.players = new ConcurrentHashMap<>();
        this.playersRanking = new ConcurrentHashMap<>();
    }

    /**
     * Reads both records from the repository before putting either, then overwrites any cached
     * entries for this UUID; only the amounts record is returned.
     */
    public PlayerTopper loadPlayer(Player p) {
        final PlayerTopper pl = plugin.getLeaderDatabase().getPlayerRepository().loadPlayer(p);
        final PlayerRanking plRank = plugin.getLeaderDatabase().getPlayerRepository().loadPlayerRanking(p);
        this.players.put(p.getUniqueId(), pl);
        this.playersRanking.put(p.getUniqueId(), plRank);
        return pl;
    }

    public void loadPlayerRanking(Player p) {
        final PlayerRanking plRank = plugin.getLeaderDatabase().getPlayerRepository().loadPlayerRanking(p);
        this.playersRanking.put(p.getUniqueId(), plRank);
    }

    /**
     * Saves whatever is cached for the player; with no cached entry, the null check in the private
     * overload makes this a no-op.
     */
    public void savePlayer(Player p) {
        savePlayer(p, getPlayerTopper(p.getUniqueId()));
    }

    /**
     * Calls the repository's saveSyncPlayer rather than savePlayer, and forceSaveSync uses it for
     * each player in turn.
     */
    private void saveSyncPlayer(Player p, PlayerTopper playerTopper) {
        if (playerTopper == null) return;
        plugin.getLeaderDatabase().getPlayerRepository().saveSyncPlayer(p, playerTopper);
    }

    private void savePlayer(Player p, PlayerTopper playerTopper) {
        if (playerTopper == null) return;
        plugin.getLeaderDatabase().getPlayerRepository().savePlayer(p, playerTopper);
    }

    private void savePlayer(Player p, PlayerRanking playerRanking) {
        if (playerRanking == null) return;
        plugin.getLeaderDatabase().getPlayerRepository().savePlayer(p, playerRanking);
    }

    public PlayerTopper getPlayerTopper(UUID p) {
        return players.get(p);
    }

    public PlayerRanking getPlayerRanking(UUID p) {
        return playersRanking.get(p);
    }

    /**
     * Hands the whole pass to the plugin executor, so the caller returns before any placeholder is
     * parsed or anything is written.
     */
    public void forceSave() {
        plugin.getExecutor().execute(this::forceSaveSync);
    }

    public void forceSaveSync() {
        for (Player p : Bukkit.getOnlinePlayers()) {
            if (!p.isOnline()) continue;
            PlayerTopper playerTopper = getPlayerTopper(p.getUniqueId());
            if (playerTopper == null) continue;
            // checkTop sees the amounts cached before this pass, because the loop below overwrites
            // them afterwards.
            plugin.getTopListener().checkTop(p, playerTopper);
            for (TopData topData : plugin.getTopManager().getTopData().values()) {
                String topName = topData.getName();
                String placeholder = topData.getPlaceholder();
                // Each board's placeholder is parsed once, and that amount feeds all four periods:
                // permanent stores it unchanged, while the other three go through the
                // TopListener's OrRegistry methods.
                double amount = plugin.getTopListener().getParsedAmount(p, placeholder, topName);
                playerTopper.getDaily().put(topName,
                        plugin.getTopListener().getDailyOrRegistry(playerTopper, topName, amount));
                playerTopper.getWeekly().put(topName,
                        plugin.getTopListener().getWeeklyOrRegistry(playerTopper, topName, amount));
                playerTopper.getMonthly().put(topName,
                        plugin.getTopListener().getMonthlyOrRegistry(playerTopper, topName, amount));
                playerTopper.getPermanent().put(topName, amount);
            }
            saveSyncPlayer(p, playerTopper);
        }
        // The count covers every online player, including those skipped for having no cached data.
        plugin.sendDebugMessage("Force updated tops in " + Bukkit.getOnlinePlayers().size() + " players.");
    }
}

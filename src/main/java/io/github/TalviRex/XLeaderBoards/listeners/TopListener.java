package io.github.TalviRex.XLeaderBoards.listeners;

import io.github.TalviRex.XLeaderBoards.XLeaderBoard;
import io.github.TalviRex.XLeaderBoards.data.PlayerTopper;
import io.github.TalviRex.XLeaderBoards.tops.TopDate;

import java.util.HashMap;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;

/**
 * Loads players on join and saves them on quit, and works out their period values from the
 * placeholder of each top.
 */
public class TopListener implements Listener {

    private final XLeaderBoard plugin = XLeaderBoard.getInstance();

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();
        // The database is read off the main thread; stored rewards are given after the load.
        plugin.getStellarTaskHook(() -> {
            plugin.getPlayerManager().loadPlayer(player);
            plugin.getRewardManager().checkPlayerRewards(player);
        }).runTaskAsynchronously();
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        plugin.getPlayerManager().savePlayer(event.getPlayer());
    }

    /**
     * The placeholder's value for this player as a number; a value that does not parse counts 0.
     */
    public double getParsedAmount(Player player, String placeholder, String topName) {
        String value = PlaceholderAPI.setPlaceholders(player, placeholder);
        try {
            return Double.parseDouble(value.replace(",", ""));
        } catch (NumberFormatException exception) {
            plugin.sendDebugMessage("Value '" + value + "' of top " + topName + " for " + player.getName() + " is no number.");
            return 0;
        }
    }

    public double getDailyOrRegistry(PlayerTopper playerTopper, String topName, double amount) {
        return getOrRegistry(playerTopper.getDailyRegistry(), topName, amount);
    }

    public double getWeeklyOrRegistry(PlayerTopper playerTopper, String topName, double amount) {
        return getOrRegistry(playerTopper.getWeeklyRegistry(), topName, amount);
    }

    public double getMonthlyOrRegistry(PlayerTopper playerTopper, String topName, double amount) {
        return getOrRegistry(playerTopper.getMonthlyRegistry(), topName, amount);
    }

    /**
     * The registry holds the amount seen when the period started. With no entry yet, the amount is
     * recorded and the period value is 0; else the value is the gain since then.
     */
    private double getOrRegistry(HashMap<String, Double> registry, String topName, double amount) {
        Double start = registry.get(topName);
        if (start == null) {
            registry.put(topName, amount);
            return 0;
        }
        return amount - start;
    }

    /**
     * A next reset that differs from the TopManager's means a reset happened since this topper was
     * last checked: that period starts again and takes the new reset time.
     */
    public void checkTop(Player player, PlayerTopper playerTopper) {
        TopDate topDate = plugin.getTopManager().getTopDate();
        if (playerTopper.getNextDailyReset() != topDate.getNextDaily()) {
            playerTopper.getDaily().clear();
            playerTopper.getDailyRegistry().clear();
            playerTopper.setNextDailyReset(topDate.getNextDaily());
            plugin.sendDebugMessage("Daily values of " + player.getName() + " start again.");
        }
        if (playerTopper.getNextWeeklyReset() != topDate.getNextWeekly()) {
            playerTopper.getWeekly().clear();
            playerTopper.getWeeklyRegistry().clear();
            playerTopper.setNextWeeklyReset(topDate.getNextWeekly());
            plugin.sendDebugMessage("Weekly values of " + player.getName() + " start again.");
        }
        if (playerTopper.getNextMonthlyReset() != topDate.getNextMonthly()) {
            playerTopper.getMonthly().clear();
            playerTopper.getMonthlyRegistry().clear();
            playerTopper.setNextMonthlyReset(topDate.getNextMonthly());
            plugin.sendDebugMessage("Monthly values of " + player.getName() + " start again.");
        }
    }
}

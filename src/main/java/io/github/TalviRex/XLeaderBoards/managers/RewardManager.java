/*
 * Loads reward definitions from the rewards config into each board's executions map, keyed by
 * placement number, and later delivers them. Online players who place on a board have their
 * executions run on a scheduled task, while offline ones get a pending reward saved through the
 * repository, which checkPlayerRewards delivers later. Both paths encode a reward as a
 * "topNumber:amount:topName" string that giveTopRewards reads. Rewards for boards that the top
 * manager does not know are skipped, so load needs the boards to exist first.
 */
package io.github.TalviRex.XLeaderBoards.managers;

import io.github.TalviRex.XLeaderBoards.XLeaderBoard;
import io.github.TalviRex.XLeaderBoards.data.PlayerReward;
import io.github.TalviRex.XLeaderBoards.enums.MessageType;
import io.github.TalviRex.XLeaderBoards.libs.bson.Document;
import io.github.TalviRex.XLeaderBoards.placeholders.Placeholder;
import io.github.TalviRex.XLeaderBoards.rewards.Execution;
import io.github.TalviRex.XLeaderBoards.rewards.executions.ExecuteCommand;
import io.github.TalviRex.XLeaderBoards.rewards.executions.ExecuteMessage;
import io.github.TalviRex.XLeaderBoards.settings.InsiderConfig;
import io.github.TalviRex.XLeaderBoards.tops.RewardChange;
import io.github.TalviRex.XLeaderBoards.tops.TopData;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import lombok.Getter;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public class RewardManager {

    private final XLeaderBoard plugin;
    /**
     * Created by the first load and reloaded by later ones, so the same object is kept across
     * reloads.
     */
    private InsiderConfig rewardsConfig;

    @Getter
    private boolean isRewardsEnabled;

    public RewardManager() {
        this.plugin = XLeaderBoard.getInstance();
    }

    public void load() {
        if (rewardsConfig == null) {
            rewardsConfig = new InsiderConfig(this.plugin, "rewards", false, false);
        } else {
            rewardsConfig.reload();
        }

        // When disabled, load returns before any executions are added, and both check methods
        // return at once, so no reward is given or stored.
        this.isRewardsEnabled = rewardsConfig.getBoolean("enabled");
        if (!isRewardsEnabled) return;

        for (String topName : this.rewardsConfig.getConfig().getConfigurationSection("rewards").getKeys(false)) {
            TopData topData = this.plugin.getTopManager().getTopData().get(topName);
            if (topData == null) continue;
            for (String key : this.rewardsConfig.getConfig().getConfigurationSection("rewards." + topName).getKeys(false)) {
                try {
                    // getInt gives 0 when the key is absent, so such a reward is filed under
                    // placement 0.
                    final int topNumber = this.rewardsConfig.getConfig().getInt("rewards." + topName + "." + key + ".top");

                    final LinkedList<Execution> executions = new LinkedList<>();
                    for (String executionString : this.rewardsConfig.getList("rewards." + topName + "." + key + ".rewards")) {
                        // A line with an unknown action is skipped.
                        Execution execution = getExecution(executionString);
                        if (execution != null) executions.add(execution);
                    }

                    // put replaces any list already stored for this placement, so when two keys
                    // share a top number, the one read later wins.
                    topData.getExecutions().put(topNumber, executions);
                    this.plugin.sendDebugMessage("Added reward for top " + topName + " with key " + key + " and top number " + topNumber);
                } catch (Exception e) {
                    this.plugin.getLogger().warning("Invalid reward key " + key + " for top " + topName);
                }
            }
        }
    }

    public void checkPlayerRewards(Player player) {
        if (!this.isRewardsEnabled) return;
        PlayerReward playerReward = this.plugin.getLeaderDatabase().getPlayerRepository().loadPlayerReward(player);
        if (playerReward == null) return;
        // The stored rewards are deleted before the task that gives them is scheduled, so a later
        // call for the same player finds none.
        this.plugin.getLeaderDatabase().getPlayerRepository().deleteReward(player);

        this.plugin.getStellarTaskHook(() -> {
            // Only each entry's value, the encoded reward string, is used.
            for (Map.Entry<String, String> rewardMap : new HashSet<>(playerReward.getRewards().entrySet())) {
                giveTopRewards(player, rewardMap.getValue());
            }
        }).runTask();
    }

    // value has the form "topNumber:amount:topName"
    void giveTopRewards(Player player, String value) {
        // For "3:1500:kills" the parts are "3", "1500" and "kills", and the executions filed under
        // placement 3 of kills run with <top> as 3 and <amount> as 1500. The limit of 3 keeps any
        // further colons inside the top name. An unknown top, or a placement without executions,
        // gives nothing.
        String[] parts = value.split(":", 3);
        String top = parts[2];
        TopData topData = this.plugin.getTopManager().getTopData().get(top);
        if (topData == null) return;
        int topNumber = Integer.parseInt(parts[0]);
        long amount = Long.parseLong(parts[1]);

        List<Execution> executions = topData.getExecutions().get(topNumber);
        if (executions == null) return;

        for (Execution execution : executions) {
            execution.execute(player,
                    new Placeholder("<player>", player.getName()),
                    new Placeholder("<top>", String.valueOf(topNumber)),
                    new Placeholder("<amount>", String.valueOf(amount)));
        }
    }

    /**
     * Each key is a placement and its value holds uuid, name and amount. Offline rewards get a
     * random id and are saved in one call, even when the list is empty. A board that is not cached
     * yet (null) has no places to reward.
     */
    public void checkTopRewards(String top, Document tops) {
        if (!this.isRewardsEnabled || tops == null) return;
        List<RewardChange> toSaveRewardsOfflinePlayer = new ArrayList<>();
        for (Map.Entry<String, Object> topPlacements : tops.entrySet()) {
            String topPlacement = topPlacements.getKey();

            Document topPlacementDocument = (Document) tops.get(topPlacement);
            // Each placement value is a nested Document whose uuid field holds a UUID string.
            UUID uuid = UUID.fromString(topPlacementDocument.getString("uuid"));
            String name = topPlacementDocument.getString("name");
            // The amount may be stored as Integer, Long or Double, so it is read as a long.
            long amount = ((Number) topPlacementDocument.get("amount")).longValue();

            Player player = Bukkit.getPlayer(uuid);
            if (player != null) {
                // Commands may only be dispatched on the main thread, and resets run off it.
                this.plugin.getStellarTaskHook(() -> giveTopRewards(player, topPlacement + ":" + amount + ":" + top)).runTask();
            } else {
                // An offline placement is stored with the same encoded string that
                // checkPlayerRewards later passes to giveTopRewards.
                toSaveRewardsOfflinePlayer.add(new RewardChange(uuid, name, UUID.randomUUID().toString(),
                        topPlacement + ":" + amount + ":" + top));
            }
        }

        this.plugin.getLeaderDatabase().getPlayerRepository().saveReward(toSaveRewardsOfflinePlayer);
    }

    /**
     * The prefix is tested without its following space but removed with it, so "message: Hello"
     * gives "Hello", while "message:Hello" keeps the whole line as text. replace also removes the
     * same text wherever it appears later in the line.
     */
    public Execution getExecution(String action) {
        if (action.startsWith("message:")) {
            return new ExecuteMessage(MessageType.NORMAL, action.replace("message: ", ""));
        } else if (action.startsWith("center_message:")) {
            return new ExecuteMessage(MessageType.CENTERED, action.replace("center_message: ", ""));
        } else if (action.startsWith("mini_message:")) {
            return new ExecuteMessage(MessageType.MINI_MESSAGE, action.replace("mini_message: ", ""));
        } else if (action.startsWith("broadcast:")) {
            return new ExecuteMessage(MessageType.BROADCAST, action.replace("broadcast: ", ""));
        } else if (action.startsWith("command:") || action.startsWith("player_command:")) {
            return new ExecuteCommand("player",
                    action.replace("player_command: ", "").replace("command: ", ""));
        } else if (action.startsWith("console_command:")) {
            return new ExecuteCommand("console", action.replace("console_command: ", ""));
        }
        return null;
    }
}

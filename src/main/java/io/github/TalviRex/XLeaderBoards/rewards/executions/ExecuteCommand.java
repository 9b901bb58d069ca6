/*
 * Reward action that fills placeholders into a stored command, then runs it either from the
 * console or as the player.
 */
package io.github.TalviRex.XLeaderBoards.rewards.executions;

import io.github.TalviRex.XLeaderBoards.placeholders.Placeholder;
import io.github.TalviRex.XLeaderBoards.rewards.Execution;
import io.github.TalviRex.XLeaderBoards.utils.LeaderUtils;

import lombok.AllArgsConstructor;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

@AllArgsConstructor
public class ExecuteCommand extends Execution {

    private final String type;
    private final String command;

    @Override
    public void execute(Player player, Placeholder... placeholders) {
        String message = LeaderUtils.replacePlaceholders(command, placeholders);
        // The type is compared ignoring case, and any value other than "console" makes the player
        // run the command. Chatting a message that starts with "/" runs it as the player's own
        // command.
        if (type.equalsIgnoreCase("console")) {
            Bukkit.dispatchCommand(Bukkit.getConsoleSender(), message);
        } else {
            player.chat("/" + message);
        }
    }

}

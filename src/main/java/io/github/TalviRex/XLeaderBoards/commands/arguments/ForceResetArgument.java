/*
 * Handles the force-reset subcommand. It checks the permission, validates the period and asks
 * TopManager to reset that period's data, with an option to give rewards.
 */
package io.github.TalviRex.XLeaderBoards.commands.arguments;

import io.github.TalviRex.XLeaderBoards.XLeaderBoard;
import io.github.TalviRex.XLeaderBoards.commands.StellarArgument;

import java.util.Arrays;

import org.bukkit.command.CommandSender;
import org.jetbrains.annotations.NotNull;

public class ForceResetArgument extends StellarArgument {

    private final XLeaderBoard plugin;

    public ForceResetArgument() {
        this.plugin = XLeaderBoard.getInstance();
    }

    @Override
    public void onCommand(@NotNull CommandSender sender, String[] args) {
        if (!sender.hasPermission("xleaderboards.forcereset")) {
            sender.sendMessage(plugin.getLang().getString("tops.noPermission"));
            return;
        }

        if (args.length < 1) {
            sendHelp(sender);
            return;
        }

        String timeType = args[0].toLowerCase();
        // Rewards are given only when a second argument parses as true, ignoring case; any other
        // text, or no second argument, means false.
        boolean shouldGiveReward = args.length > 1 && Boolean.parseBoolean(args[1]);

        // args[0] was lowercased, so Weekly is accepted; permanent is not in this list and is
        // rejected.
        if (!Arrays.asList("daily", "weekly", "monthly").contains(timeType)) {
            sender.sendMessage("§cInvalid time type.");
            return;
        }

        // Force reset this period only
        plugin.getTopManager().forceResetTop("data." + timeType, timeType, shouldGiveReward);
    }
}

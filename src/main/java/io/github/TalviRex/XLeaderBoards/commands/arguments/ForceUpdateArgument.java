/*
 * Handles the force-update subcommand, which recomputes rankings through TopManager for one period
 * or for all of them.
 */
package io.github.TalviRex.XLeaderBoards.commands.arguments;

import io.github.TalviRex.XLeaderBoards.XLeaderBoard;
import io.github.TalviRex.XLeaderBoards.commands.StellarArgument;

import org.bukkit.command.CommandSender;
import org.jetbrains.annotations.NotNull;

public class ForceUpdateArgument extends StellarArgument {

    private final XLeaderBoard plugin;

    public ForceUpdateArgument() {
        this.plugin = XLeaderBoard.getInstance();
    }

    @Override
    public void onCommand(@NotNull CommandSender sender, String[] args) {
        if (!sender.hasPermission("xleaderboards.forceupdate")) {
            sender.sendMessage(plugin.getLang().getString("tops.noPermission"));
            return;
        }

        if (args.length < 1) {
            sendHelp(sender);
            return;
        }

        // This confirmation is sent before the period is checked, so an invalid period gets it
        // followed by the error.
        sender.sendMessage("§aForced update of the top.");

        // The argument is lowercased, so DAILY and daily match the same case; permanent is
        // accepted here, unlike in force reset.
        String timeType = args[0].toLowerCase();
        switch (timeType) {
            case "daily":
                plugin.getTopManager().updateDailyRankings();
                sender.sendMessage("§6§lXLeaderboards §8» §aUpdated daily rankings.");
                break;
            case "weekly":
                plugin.getTopManager().updateWeeklyRankings();
                sender.sendMessage("§6§lXLeaderboards §8» §aUpdated weekly rankings.");
                break;
            case "monthly":
                plugin.getTopManager().updateMonthlyRankings();
                sender.sendMessage("§6§lXLeaderboards §8» §aUpdated monthly rankings.");
                break;
            case "permanent":
                plugin.getTopManager().updatePermanentRankings();
                sender.sendMessage("§6§lXLeaderboards §8» §aUpdated permanent rankings.");
                break;
            // all calls the four update methods in order, daily first, and then sends a single
            // reply.
            case "all":
                plugin.getTopManager().updateDailyRankings();
                plugin.getTopManager().updateWeeklyRankings();
                plugin.getTopManager().updateMonthlyRankings();
                plugin.getTopManager().updatePermanentRankings();
                sender.sendMessage("§6§lXLeaderboards §8» §aUpdated all rankings.");
                break;
            default:
                sender.sendMessage("§cInvalid time type.");
                break;
        }
    }
}

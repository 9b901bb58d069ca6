/*
 * Handles the subcommand that sets the reset time of the daily, weekly or monthly tops. Checks run
 * in order: permission, argument count, period name, time shape. Each failed check sends its
 * language messages and returns before anything is written. On success the time is stored under
 * "topResets.<period>.time", the file is saved, the config manager reloads, and the sender gets a
 * four-line confirmation.
 */
package io.github.TalviRex.XLeaderBoards.commands.arguments;

import io.github.TalviRex.XLeaderBoards.XLeaderBoard;
import io.github.TalviRex.XLeaderBoards.commands.StellarArgument;

import org.bukkit.command.CommandSender;

public class SetResetTimeArgument extends StellarArgument {

    private final XLeaderBoard plugin;

    public SetResetTimeArgument() {
        this.plugin = XLeaderBoard.getInstance();
    }

    @Override
    public void onCommand(CommandSender sender, String[] args) {
        if (!sender.hasPermission("xleaderboards.setresettime")) {
            sender.sendMessage(plugin.getLang().getString("messages.noPermission"));
            return;
        }

        // Both the period and the time are required. Arguments past the second are ignored.
        if (args.length < 2) {
            sender.sendMessage(plugin.getLang().getString("resetTime.setResetTime.usage"));
            sender.sendMessage(plugin.getLang().getString("resetTime.setResetTime.timeFormat"));
            sender.sendMessage(plugin.getLang().getString("resetTime.setResetTime.example"));
            return;
        }

        // The period is lowercased, so "Weekly" is accepted and stored under the same "weekly" key
        // as "weekly".
        String period = args[0].toLowerCase();
        String time = args[1];

        if (!period.equals("daily") && !period.equals("weekly") && !period.equals("monthly")) {
            sender.sendMessage(plugin.getLang().getString("resetTime.setResetTime.invalidPeriod"));
            return;
        }

        // matches needs the whole string to be three colon-separated pairs of digits, so "9:00:00"
        // and "09:00" are rejected while "09:00:00" passes.
        if (!time.matches("\\d{2}:\\d{2}:\\d{2}")) {
            sender.sendMessage(plugin.getLang().getString("resetTime.setResetTime.invalidFormat"));
            return;
        }

        // The value is set, saved to disk and only then does the config manager load again, so
        // that load runs after the file holds the new time.
        plugin.getConfig().set("topResets." + period + ".time", time);
        plugin.saveConfig();
        plugin.getConfigManager().load();
        sender.sendMessage(plugin.getLang().getString("resetTime.setResetTime.success"));
        sender.sendMessage(plugin.getLang().getString("resetTime.setResetTime.periodLabel").replace("{period}", period));
        sender.sendMessage(plugin.getLang().getString("resetTime.setResetTime.newTimeLabel").replace("{time}", time));
        sender.sendMessage(plugin.getLang().getString("resetTime.setResetTime.nextCycle"));
    }

}

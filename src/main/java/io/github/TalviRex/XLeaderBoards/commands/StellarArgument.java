/*
 * Base type for the subcommands that XLeaderboardCMD dispatches to, with the help text it prints
 * when no subcommand matches.
 */
package io.github.TalviRex.XLeaderBoards.commands;

import org.bukkit.command.CommandSender;

/**
 * One subcommand of /xleaderboards. args are the words after the subcommand's name.
 */
public abstract class StellarArgument {

    /**
     * The dispatcher returns true whatever this does, so each subcommand reports its own errors to
     * the sender.
     */
    public abstract void onCommand(CommandSender sender, String[] args);

    /**
     * Static, so the dispatcher can print it without a subcommand instance; it uses nothing but
     * the sender. The '§7' and '§f' prefixes are colour codes already in section-sign form, sent
     * as they are.
     */
    public static void sendHelp(CommandSender sender) {
        // This line and the last one frame the list of commands.
        sender.sendMessage("§7----------------------------------");
        sender.sendMessage("§f/xleaderboards §7- §fShows the help.");
        sender.sendMessage("§f/xleaderboards gettop daily/weekly/monthly/permanent <topName> §7- §fShows the top of the day, week, month or permanent.");
        sender.sendMessage("§f/xleaderboards forceupdate daily/weekly/monthly/permanent/all §7- §fForces the update of the top.");
        sender.sendMessage("§f/xleaderboards forcereset daily/weekly/monthly [true] §7- §fResets the top, with true giving its rewards.");
        sender.sendMessage("§f/xleaderboards reload §7- §fReloads the files.");
        sender.sendMessage("§f/xleaderboards setresettime daily/weekly/monthly <HH:MM:SS> §7- §fSets the time of the reset.");
        sender.sendMessage("§f/xleaderboards version §7- §fShows the version.");
        sender.sendMessage("§7----------------------------------");
    }
}

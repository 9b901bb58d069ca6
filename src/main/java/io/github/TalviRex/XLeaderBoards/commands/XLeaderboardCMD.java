/*
 * Routes the plugin command to subcommand objects kept in two maps keyed by lower-case name, one
 * for running and one for tab completion. The first word picks the entry, is removed, and the
 * remaining words go to that object. For tab completion the first word is matched against
 * subcommand names, and later words go to the matching completer.
 */
package io.github.TalviRex.XLeaderBoards.commands;

import io.github.TalviRex.XLeaderBoards.commands.arguments.ForceResetArgument;
import io.github.TalviRex.XLeaderBoards.commands.arguments.ForceUpdateArgument;
import io.github.TalviRex.XLeaderBoards.commands.arguments.GetTopArgument;
import io.github.TalviRex.XLeaderBoards.commands.arguments.ReloadArgument;
import io.github.TalviRex.XLeaderBoards.commands.arguments.SetResetTimeArgument;
import io.github.TalviRex.XLeaderBoards.commands.arguments.VersionArgument;
import io.github.TalviRex.XLeaderBoards.commands.completers.ForceResetCompleter;
import io.github.TalviRex.XLeaderBoards.commands.completers.ForceUpdateCompleter;
import io.github.TalviRex.XLeaderBoards.commands.completers.GetTopCompleter;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.stream.Collectors;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabExecutor;

/**
 * Handles /xleaderboards: args[0] picks the subcommand, case-insensitively, and the remaining args
 * go to it. No args, "help" or an unknown word print the help.
 */
public class XLeaderboardCMD implements TabExecutor {

    /**
     * LinkedHashMap keeps insertion order, so first-word suggestions come out in the order the
     * subcommands are registered here.
     */
    private final LinkedHashMap<String, StellarArgument> arguments = new LinkedHashMap<>();
    /**
     * Only three subcommands have completers; after the first word, every other subcommand gets an
     * empty suggestion list.
     */
    private final LinkedHashMap<String, StellarCompleter> completers = new LinkedHashMap<>();

    public XLeaderboardCMD() {
        arguments.put("gettop", new GetTopArgument());
        arguments.put("forceupdate", new ForceUpdateArgument());
        arguments.put("forcereset", new ForceResetArgument());
        arguments.put("reload", new ReloadArgument());
        arguments.put("setresettime", new SetResetTimeArgument());
        arguments.put("version", new VersionArgument());

        completers.put("gettop", new GetTopCompleter());
        completers.put("forceupdate", new ForceUpdateCompleter());
        completers.put("forcereset", new ForceResetCompleter());
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // The length check comes first because a bare command has no args[0]. The lookup is
        // lower-cased, so "GetTop" finds "gettop".
        StellarArgument argument = args.length == 0 ? null : arguments.get(args[0].toLowerCase());
        if (argument == null) {
            StellarArgument.sendHelp(sender);
            return true;
        }
        // For ["gettop", "daily", "kills"] the subcommand gets ["daily", "kills"]; for ["version"]
        // alone it gets an empty array.
        argument.onCommand(sender, Arrays.copyOfRange(args, 1, args.length));
        // Returning true on every path means Bukkit never prints the command's usage text.
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        if (args.length == 1) {
            // Prefix match on the lower-cased word: "f" gives forceupdate and forcereset, and an
            // empty word gives all six names.
            return arguments.keySet().stream()
                    .filter(name -> name.startsWith(args[0].toLowerCase()))
                    .collect(Collectors.toList());
        }
        StellarCompleter completer = args.length == 0 ? null : completers.get(args[0].toLowerCase());
        if (completer == null) {
            return Collections.emptyList();
        }
        // The completer gets the words after the subcommand name, with the word still being typed
        // last.
        return completer.onTabComplete(sender, Arrays.copyOfRange(args, 1, args.length));
    }
}

/*
 * Tab completion for a force reset command: the first argument offers daily, weekly or monthly,
 * and the second offers true or false.
 */
package io.github.TalviRex.XLeaderBoards.commands.completers;

import io.github.TalviRex.XLeaderBoards.commands.StellarCompleter;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.bukkit.command.CommandSender;
import org.jetbrains.annotations.NotNull;

public class ForceResetCompleter extends StellarCompleter {

    @Override
    public List<String> onTabComplete(@NotNull CommandSender sender, String[] arguments) {
        // From the third argument on, no suggestions are returned; fewer than two arguments falls
        // through to the period list.
        if (arguments.length > 2) {
            return Collections.emptyList();
        }
        if (arguments.length > 1) {
            return Arrays.asList("true", "false");
        }
        return Arrays.asList("daily", "weekly", "monthly");
    }
}

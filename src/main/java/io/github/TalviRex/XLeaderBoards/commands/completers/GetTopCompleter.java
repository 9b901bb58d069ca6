/*
 * Tab completion for a top lookup: the first argument offers daily, weekly, monthly or permanent,
 * the second offers keys of the top manager's data, and later arguments get nothing.
 */
package io.github.TalviRex.XLeaderBoards.commands.completers;

import io.github.TalviRex.XLeaderBoards.XLeaderBoard;
import io.github.TalviRex.XLeaderBoards.commands.StellarCompleter;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.bukkit.command.CommandSender;
import org.jetbrains.annotations.NotNull;

public class GetTopCompleter extends StellarCompleter {

    private final XLeaderBoard plugin = XLeaderBoard.getInstance();

    @Override
    public List<String> onTabComplete(@NotNull CommandSender sender, String[] arguments) {
        if (arguments.length > 2) {
            return Collections.emptyList();
        }
        if (arguments.length > 1) {
            // Keeps keys containing the typed text anywhere, case-sensitively; an empty argument
            // matches every key, so all keys are offered.
            return plugin.getTopManager().getTopData().keySet()
                    .stream().filter(s -> s.contains(arguments[arguments.length - 1]))
                    .collect(Collectors.toList());
        }
        return Arrays.asList("daily", "weekly", "monthly", "permanent");
    }
}

/*
 * Tab completion that suggests daily, weekly, monthly, permanent or all for the first argument and
 * nothing after it; the list is returned whole, not filtered by the typed text.
 */
package io.github.TalviRex.XLeaderBoards.commands.completers;

import io.github.TalviRex.XLeaderBoards.commands.StellarCompleter;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.bukkit.command.CommandSender;
import org.jetbrains.annotations.NotNull;

public class ForceUpdateCompleter extends StellarCompleter {

    @Override
    public List<String> onTabComplete(@NotNull CommandSender sender, String[] arguments) {
        if (arguments.length > 1) {
            return Collections.emptyList();
        }
        return Arrays.asList("daily", "weekly", "monthly", "permanent", "all");
    }
}

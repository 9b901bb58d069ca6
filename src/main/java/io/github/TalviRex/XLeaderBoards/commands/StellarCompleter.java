/*
 * Base for tab completers, which return suggestions for a sender and its argument array.
 */
package io.github.TalviRex.XLeaderBoards.commands;

import java.util.List;

import org.bukkit.command.CommandSender;
import org.jetbrains.annotations.NotNull;

public abstract class StellarCompleter {

    public abstract List<String> onTabComplete(@NotNull CommandSender sender, String[] args);

}

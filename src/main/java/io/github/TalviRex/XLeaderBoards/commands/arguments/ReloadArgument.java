/*
 * Handles the reload subcommand. A sender with xleaderboards.reload triggers plugin.reload, which
 * rereads the language file and config and reloads the managers; no reply is sent on success.
 */
package io.github.TalviRex.XLeaderBoards.commands.arguments;

import io.github.TalviRex.XLeaderBoards.XLeaderBoard;
import io.github.TalviRex.XLeaderBoards.commands.StellarArgument;

import org.bukkit.command.CommandSender;
import org.jetbrains.annotations.NotNull;

public class ReloadArgument extends StellarArgument {

    private final XLeaderBoard plugin;

    public ReloadArgument() {
        this.plugin = XLeaderBoard.getInstance();
    }

    @Override
    public void onCommand(@NotNull CommandSender sender, String[] args) {
        if (!sender.hasPermission("xleaderboards.reload")) {
            sender.sendMessage(plugin.getLang().getString("tops.noPermission"));
            return;
        }
        plugin.reload();
    }
}

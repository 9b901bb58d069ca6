/*
 * Prints one leaderboard to the sender. It looks up the stored ranking document by period and top
 * name, then renders the language template line by line.
 */
package io.github.TalviRex.XLeaderBoards.commands.arguments;

import io.github.TalviRex.XLeaderBoards.XLeaderBoard;
import io.github.TalviRex.XLeaderBoards.commands.StellarArgument;
import io.github.TalviRex.XLeaderBoards.libs.bson.Document;
import io.github.TalviRex.XLeaderBoards.tops.TopData;
import io.github.TalviRex.XLeaderBoards.utils.CenterMessage;
import io.github.TalviRex.XLeaderBoards.utils.LeaderUtils;

import org.bukkit.command.CommandSender;
import org.jetbrains.annotations.NotNull;

public class GetTopArgument extends StellarArgument {

    private final XLeaderBoard plugin;

    public GetTopArgument() {
        this.plugin = XLeaderBoard.getInstance();
    }

    @Override
    public void onCommand(@NotNull CommandSender sender, String[] args) {
        if (!sender.hasPermission("xleaderboards.gettop")) {
            sender.sendMessage(plugin.getLang().getString("tops.noPermission"));
            return;
        }

        // Two arguments are required, period then top name; daily kills looks up the key
        // daily_kills.
        if (args.length < 2) {
            sendHelp(sender);
            return;
        }

        // Unlike the force commands, the period is not lowercased, so the lookup key is
        // case-sensitive.
        String timeType = args[0];
        String topName = args[1];

        Document document = plugin.getTopManager().getTops().get(timeType + "_" + topName);
        if (document == null) {
            sender.sendMessage("§cNo exists " + timeType + " " + topName);
            return;
        }

        // TopData is keyed by the bare top name, so a ranking document whose top has no TopData
        // entry is still rejected here.
        TopData topData = plugin.getTopManager().getTopData().get(topName);
        if (topData == null) {
            sender.sendMessage("§cNo exists " + topName);
            return;
        }

        // The tops.tops template is split on line breaks. A line starting with <center> is centred
        // with the marker removed, a line containing <tops> is replaced entirely by one line per
        // ranked entry, and any other line is sent as is.
        for (String line : plugin.getLang().getString("tops.tops").replace("<name>", topData.getTopName()).split("\\n")) {
            if (line.startsWith("<center>")) {
                sender.sendMessage(CenterMessage.getCenteredMessage(line.replaceFirst("<center>", "")));
                continue;
            }
            if (line.contains("<tops>")) {
                // Entries are printed in the document's key order, and each key is shown as the
                // position in <#>.
                for (String topPosition : document.keySet()) {
                    Document data = document.get(topPosition, Document.class);
                    String playerName = data.getString("name");
                    // amount prints as 0 unless it is stored as a Double, Integer or Long. Only
                    // doubles go through formatNumber, so 1500 stored as a Long prints as 1500.
                    String amount = "0";
                    if (data.get("amount") instanceof Double) {
                        amount = LeaderUtils.formatNumber(data.getDouble("amount"));
                    } else if (data.get("amount") instanceof Integer) {
                        amount = String.valueOf(data.getInteger("amount"));
                    } else if (data.get("amount") instanceof Long) {
                        amount = String.valueOf(data.getLong("amount"));
                    }
                    sender.sendMessage(plugin.getLang().getString("tops.topLine")
                            .replace("<#>", topPosition)
                            .replace("<name>", playerName)
                            .replace("<value>", amount));
                }
                continue;
            }
            sender.sendMessage(line);
        }
    }
}

/*
 * Handles the leaderboard command and picks a subcommand from the first argument, matched
 * case-insensitively. With no argument, "help" or an unknown word it prints usage. "gettop" looks
 * up a cached ranking Document in the top manager and renders it through the "tops.tops" language
 * template. "forceupdate" asks the top manager to recompute one of four periods. Both subcommands
 * check the permission before they check the argument count, so a sender without permission gets
 * the noPermission message even when arguments are missing. Tab completion offers no suggestions.
 */
package io.github.TalviRex.XLeaderBoards.commands;

import io.github.TalviRex.XLeaderBoards.XLeaderBoard;
import io.github.TalviRex.XLeaderBoards.libs.bson.Document;
import io.github.TalviRex.XLeaderBoards.utils.CenterMessage;
import io.github.TalviRex.XLeaderBoards.utils.LeaderUtils;

import java.util.Collections;
import java.util.List;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabExecutor;

public class XLeaderCMD implements TabExecutor {

    private final XLeaderBoard plugin = XLeaderBoard.getInstance();

    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        if(args.length < 1) {
            sendHelp(sender);
            return false;
        }
        switch (args[0].toLowerCase()) {
            case "gettop":
                if(!sender.hasPermission("xleaderboards.gettop")) {
                    sender.sendMessage(plugin.getLang().getString("tops.noPermission"));
                    return true;
                }
                if(args.length < 3) {
                    sendHelp(sender);
                    return false;
                }
                String timeType = args[1];
                String topName = args[2];
                // The cache key is the period and the name joined by an underscore, so "gettop
                // daily kills" looks up "daily_kills". The period is not lowercased here, so
                // "Daily" looks up a different key.
                Document tops = plugin.getTopManager().getTops().get(timeType + "_" + topName);
                if(tops == null) {
                    sender.sendMessage("§cNo exists " + timeType + " " + topName);
                    return false;
                }
                // Each template line is handled in one of three ways. A line starting with
                // <center> has that prefix removed and is centered. A line containing <tops> is
                // replaced by one line per ranking entry, and none of its own text is printed. Any
                // other line is sent unchanged.
                for (String line : plugin.getLang().getString("tops.tops").split("\\n")) {
                    if (line.startsWith("<center>")) {
                        sender.sendMessage(CenterMessage.getCenteredMessage(line.replaceFirst("<center>", "")));
                    }else if (line.contains("<tops>")) {
                        // Each key of the ranking Document is used as the position number. Its
                        // value is a nested Document with "name" and "amount", and entries print
                        // in the Document's key order.
                        for (String index : tops.keySet()) {
                            Document top = (Document) tops.get(index);

                            String name = top.getString("name");
                            String amount;
                            // The amount can be stored as a Double, an Integer or a Long. A Double
                            // is formatted with LeaderUtils.formatNumber, and an Integer 1500
                            // prints as "1500". A missing value or any other type shows "0".
                            if(top.get("amount") instanceof Double) {
                                amount = LeaderUtils.formatNumber(top.getDouble("amount"));
                            }else if(top.get("amount") instanceof Integer) {
                                amount = String.valueOf(top.getInteger("amount"));
                            }else if(top.get("amount") instanceof Long) {
                                amount = String.valueOf(top.getLong("amount"));
                            }else {
                                amount = "0";
                            }

                            // The "tops.topLine" template fills in <#> with the position key,
                            // <name> with the player name and <value> with the formatted amount.
                            sender.sendMessage(plugin.getLang().getString("tops.topLine")
                                    .replace("<#>", index).replace("<name>", name)
                                    .replace("<value>", amount));
                        }
                    } else {
                        sender.sendMessage(line);
                    }
                }
                break;
            case "forceupdate":
                if(!sender.hasPermission("xleaderboards.forceupdate")) {
                    sender.sendMessage(plugin.getLang().getString("tops.noPermission"));
                    return true;
                }
                if(args.length < 2) {
                    sendHelp(sender);
                    return true;
                }
                sender.sendMessage("§aForced update of the top.");
                // Unlike gettop, the period is lowercased, so "Weekly" works here.
                String period = args[1].toLowerCase();
                switch (period) {
                    case "daily":
                        plugin.getTopManager().updateDailyRankings();
                        break;
                    case "weekly":
                        plugin.getTopManager().updateWeeklyRankings();
                        break;
                    case "monthly":
                        plugin.getTopManager().updateMonthlyRankings();
                        break;
                    case "permanent":
                        plugin.getTopManager().updatePermanentRankings();
                        break;
                    default:
                        sender.sendMessage("§cInvalid time type.");
                        return true;
                }
                break;
            case "help":
            default:
                sendHelp(sender);
                break;
        }
        // The end of the help, gettop and successful forceupdate paths. Returning true keeps
        // Bukkit from also sending the usage text from plugin.yml.
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command cmd, String label, String[] args) {
        return Collections.emptyList();
    }

    /**
     * Prints a fixed five-line usage block between two separator lines.
     */
    void sendHelp(CommandSender sender) {
        sender.sendMessage("§7----------------------------------");
        sender.sendMessage("§f/xleaderboards §7- §fShows the help.");
        sender.sendMessage("§f/xleaderboards gettop daily/weekly/monthly/permanent <topName> §7- §fGets the top of the day, week, month or permanent.");
        sender.sendMessage("§f/xleaderboards forceupdate daily/weekly/monthly/permanent §7- §fForces the update of the top.");
        sender.sendMessage("§7----------------------------------");
    }

}

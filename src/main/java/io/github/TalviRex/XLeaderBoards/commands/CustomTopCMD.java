/*
 * Runs one admin-only command for managing timed custom leaderboards and the daily, weekly and
 * monthly reset times, and supplies its tab completion. onCommand checks the permission and then
 * sends the first argument to a handler. Most handlers check the argument count, look the top up
 * by id in the manager's map and report through language strings with placeholders filled in.
 * Start and end times are read with the shared date formatter and printed back with the same one.
 * The handlers always return true, so Bukkit never prints the command's own usage line.
 */
package io.github.TalviRex.XLeaderBoards.commands;

import io.github.TalviRex.XLeaderBoards.XLeaderBoard;
import io.github.TalviRex.XLeaderBoards.tops.CustomTop;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;

public class CustomTopCMD implements CommandExecutor, TabCompleter {

    private final XLeaderBoard plugin;
    /**
     * One pattern is used both to read the create arguments and to print times in info, so the two
     * always match. SimpleDateFormat uses the JVM's default time zone, and the stored epoch millis
     * depend on it.
     */
    private final SimpleDateFormat dateFormat;

    public CustomTopCMD() {
        // The plugin singleton is fetched once here, and every handler reaches the language file,
        // config and custom top manager through it.
        this.plugin = XLeaderBoard.getInstance();
        this.dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // The permission check comes before the argument check, so a sender without permission
        // never sees even the help text.
        if (!sender.hasPermission("xleaderboards.admin")) {
            sender.sendMessage(plugin.getLang().getString("customTops.noPermission"));
            return true;
        }

        if (args.length == 0) {
            sendHelp(sender);
            return true;
        }

        // The subcommand is lowercased, so "Create" and "CREATE" both match. Each pair of case
        // labels is an alias for one handler. An unknown word falls through to help.
        switch (args[0].toLowerCase()) {
            case "create":
                return handleCreate(sender, args);
            case "delete":
            case "remove":
                return handleDelete(sender, args);
            case "list":
                return handleList(sender);
            case "info":
                return handleInfo(sender, args);
            case "update":
            case "forceupdate":
                return handleForceUpdate(sender, args);
            case "end":
            case "finish":
                return handleEnd(sender, args);
            case "setresettime":
                return handleSetResetTime(sender, args);
            default:
                sendHelp(sender);
                return true;
        }
    }

    /**
     * The arguments are: create, id, name, display, start date, start time, end date, end time
     * and an optional interval. Fewer than eight only prints usage.
     */
    private boolean handleCreate(CommandSender sender, String[] args) {
        if (args.length < 8) {
            sender.sendMessage(plugin.getLang().getString("customTops.create.usage"));
            sender.sendMessage(plugin.getLang().getString("customTops.create.timeFormat"));
            sender.sendMessage(plugin.getLang().getString("customTops.create.example"));
            return true;
        }

        String id = args[1];
        String topName = args[2];
        String displayName = args[3];
        // Date and time come in as separate arguments because the pattern holds a space. Joining
        // them rebuilds one "dd/MM/yyyy HH:mm:ss" string for the parser.
        String startTimeStr = args[4] + " " + args[5];
        String endTimeStr = args[6] + " " + args[7];

        try {
            // Without a ninth argument the interval is 30. A value that is not a number throws
            // NumberFormatException, which the catch below reports.
            int updateInterval = args.length > 8 ? Integer.parseInt(args[8]) : 30;
            // A malformed string throws ParseException into the catch. The parser is lenient by
            // default, so out-of-range fields such as a month of 13 roll over into a later date
            // rather than failing.
            long startTime = dateFormat.parse(startTimeStr).getTime();
            long endTime = dateFormat.parse(endTimeStr).getTime();

            // Equal start and end times are rejected too, so every created top lasts longer than
            // zero milliseconds.
            if (endTime <= startTime) {
                sender.sendMessage(plugin.getLang().getString("customTops.create.endBeforeStart"));
                return true;
            }

            // The manager is called only after both times parse and are in order. Any exception it
            // throws is also reported by the catch below.
            plugin.getCustomTopManager().createCustomTop(id, topName, displayName, startTime, endTime, updateInterval);
            sender.sendMessage(plugin.getLang().getString("customTops.create.success"));
            sender.sendMessage(plugin.getLang().getString("customTops.create.idLabel").replace("{id}", id));
            sender.sendMessage(plugin.getLang().getString("customTops.create.nameLabel").replace("{name}", topName));
            sender.sendMessage(plugin.getLang().getString("customTops.create.displayLabel").replace("{display}", displayName));
            // The confirmation echoes the raw input strings, not the parsed times formatted back.
            sender.sendMessage(plugin.getLang().getString("customTops.create.startLabel").replace("{start}", startTimeStr));
            sender.sendMessage(plugin.getLang().getString("customTops.create.endLabel").replace("{end}", endTimeStr));
            sender.sendMessage(plugin.getLang().getString("customTops.create.intervalLabel").replace("{interval}", String.valueOf(updateInterval)));

        } catch (Exception e) {
            sender.sendMessage(plugin.getLang().getString("customTops.create.error").replace("{error}", e.getMessage()));
            sender.sendMessage(plugin.getLang().getString("customTops.create.verifyFormat"));
        }

        return true;
    }

    private boolean handleDelete(CommandSender sender, String[] args) {
        if (args.length < 2) {
            sender.sendMessage(plugin.getLang().getString("customTops.delete.usage"));
            return true;
        }

        String id = args[1];
        // The top is looked up before the delete, so an unknown id gets the notFound message and
        // the manager is never called with it.
        CustomTop customTop = plugin.getCustomTopManager().getCustomTops().get(id);

        if (customTop == null) {
            sender.sendMessage(plugin.getLang().getString("customTops.notFound").replace("{id}", id));
            return true;
        }

        plugin.getCustomTopManager().deleteCustomTop(id);
        sender.sendMessage(plugin.getLang().getString("customTops.delete.success").replace("{id}", id));
        return true;
    }

    private boolean handleList(CommandSender sender) {
        // An empty map prints only the empty message, with no header or footer.
        if (plugin.getCustomTopManager().getCustomTops().isEmpty()) {
            sender.sendMessage(plugin.getLang().getString("customTops.list.empty"));
            return true;
        }

        sender.sendMessage(plugin.getLang().getString("customTops.list.header"));

        for (CustomTop customTop : plugin.getCustomTopManager().getCustomTops().values()) {
            // Active is tested first and finished second, and anything else counts as upcoming.
            // Rows come out in the map's own order.
            String status = customTop.isActive() ? plugin.getLang().getString("customTops.active") :
                    customTop.hasFinished() ? plugin.getLang().getString("customTops.finished") :
                            plugin.getLang().getString("customTops.upcoming");

            String message = plugin.getLang().getString("customTops.list.format")
                    .replace("{id}", customTop.getId())
                    .replace("{display}", customTop.getDisplayName())
                    .replace("{status}", status);

            sender.sendMessage(message);
        }

        sender.sendMessage(plugin.getLang().getString("customTops.list.footer"));
        return true;
    }

    private boolean handleInfo(CommandSender sender, String[] args) {
        if (args.length < 2) {
            sender.sendMessage(plugin.getLang().getString("customTops.info.usage"));
            return true;
        }

        String id = args[1];
        CustomTop customTop = plugin.getCustomTopManager().getCustomTops().get(id);

        if (customTop == null) {
            sender.sendMessage(plugin.getLang().getString("customTops.notFound").replace("{id}", id));
            return true;
        }

        sender.sendMessage(plugin.getLang().getString("customTops.info.header").replace("{id}", customTop.getId()));
        sender.sendMessage(plugin.getLang().getString("customTops.info.name").replace("{name}", customTop.getName()));
        sender.sendMessage(plugin.getLang().getString("customTops.info.display").replace("{display}", customTop.getDisplayName()));
        // Stored epoch millis go back through the same formatter, so a top shows its times in the
        // same shape it was created with.
        sender.sendMessage(plugin.getLang().getString("customTops.info.start").replace("{start}", dateFormat.format(new Date(customTop.getStartTime()))));
        sender.sendMessage(plugin.getLang().getString("customTops.info.end").replace("{end}", dateFormat.format(new Date(customTop.getEndTime()))));

        // All three flags use the same yes and no strings.
        String activeStr = customTop.isActive() ? plugin.getLang().getString("customTops.info.yes") : plugin.getLang().getString("customTops.info.no");
        String finishedStr = customTop.hasFinished() ? plugin.getLang().getString("customTops.info.yes") : plugin.getLang().getString("customTops.info.no");
        String rewardsStr = customTop.isRewardsGiven() ? plugin.getLang().getString("customTops.info.yes") : plugin.getLang().getString("customTops.info.no");

        sender.sendMessage(plugin.getLang().getString("customTops.info.active").replace("{active}", activeStr));
        sender.sendMessage(plugin.getLang().getString("customTops.info.finished").replace("{finished}", finishedStr));
        sender.sendMessage(plugin.getLang().getString("customTops.info.rewardsGiven").replace("{rewards}", rewardsStr));
        sender.sendMessage(plugin.getLang().getString("customTops.info.interval").replace("{interval}", String.valueOf(customTop.getUpdateIntervalMinutes())));

        // Only one countdown is shown: the time left while active, or the time until start when
        // neither active nor finished. A finished top shows neither.
        if (customTop.isActive()) {
            long remaining = customTop.getRemainingTime();
            sender.sendMessage(plugin.getLang().getString("customTops.info.remaining").replace("{time}", formatTime(remaining)));
        } else if (!customTop.hasFinished()) {
            long until = customTop.getTimeUntilStart();
            sender.sendMessage(plugin.getLang().getString("customTops.info.untilStart").replace("{time}", formatTime(until)));
        }

        return true;
    }

    private boolean handleForceUpdate(CommandSender sender, String[] args) {
        if (args.length < 2) {
            sender.sendMessage(plugin.getLang().getString("customTops.update.usage"));
            return true;
        }

        String id = args[1];
        CustomTop customTop = plugin.getCustomTopManager().getCustomTops().get(id);

        if (customTop == null) {
            sender.sendMessage(plugin.getLang().getString("customTops.notFound").replace("{id}", id));
            return true;
        }

        // Only an active top can be updated. An upcoming or finished one gets the notActive
        // message and the manager is not called.
        if (!customTop.isActive()) {
            sender.sendMessage(plugin.getLang().getString("customTops.update.notActive"));
            return true;
        }

        plugin.getCustomTopManager().forceUpdateCustomTop(id);
        sender.sendMessage(plugin.getLang().getString("customTops.update.success").replace("{id}", id));
        return true;
    }

    private boolean handleEnd(CommandSender sender, String[] args) {
        if (args.length < 2) {
            sender.sendMessage(plugin.getLang().getString("customTops.end.usage"));
            return true;
        }

        String id = args[1];
        // Rewards are given only when the third argument is "true", in any case. A missing
        // argument or any other word means no rewards.
        boolean giveRewards = args.length > 2 && args[2].equalsIgnoreCase("true");

        CustomTop customTop = plugin.getCustomTopManager().getCustomTops().get(id);
        if (customTop == null) {
            sender.sendMessage(plugin.getLang().getString("customTops.notFound").replace("{id}", id));
            return true;
        }

        // Ending reuses the update section's notActive message, so inactive tops cannot be ended
        // early.
        if (!customTop.isActive()) {
            sender.sendMessage(plugin.getLang().getString("customTops.update.notActive"));
            return true;
        }

        plugin.getCustomTopManager().forceEndCustomTop(id, giveRewards);
        sender.sendMessage(plugin.getLang().getString("customTops.end.success").replace("{id}", id));
        // The second line reports the flag that was asked for, not anything read back from the
        // manager.
        sender.sendMessage(giveRewards ?
                plugin.getLang().getString("customTops.end.rewardsGiven") :
                plugin.getLang().getString("customTops.end.rewardsNotGiven"));
        return true;
    }

    private boolean handleSetResetTime(CommandSender sender, String[] args) {
        if (args.length < 3) {
            sender.sendMessage(plugin.getLang().getString("resetTime.setResetTime.usage"));
            sender.sendMessage(plugin.getLang().getString("resetTime.setResetTime.timeFormat"));
            sender.sendMessage(plugin.getLang().getString("resetTime.setResetTime.example"));
            return true;
        }

        String period = args[1].toLowerCase();
        String time = args[2];

        // The period was lowercased above, so "Daily" is accepted and stored under the lowercase
        // key.
        if (!period.equals("daily") && !period.equals("weekly") && !period.equals("monthly")) {
            sender.sendMessage(plugin.getLang().getString("resetTime.setResetTime.invalidPeriod"));
            return true;
        }

        // The regex checks only the shape, two digits in each of three fields. A value like
        // "99:99:99" still passes and is stored as typed.
        if (!time.matches("\\d{2}:\\d{2}:\\d{2}")) {
            sender.sendMessage(plugin.getLang().getString("resetTime.setResetTime.invalidFormat"));
            return true;
        }

        // The value is written, saved to disk and then reloaded through the config manager. The
        // success message says it takes effect from the next cycle.
        plugin.getConfig().set("topResets." + period + ".time", time);
        plugin.saveConfig();

        plugin.getConfigManager().load();

        sender.sendMessage(plugin.getLang().getString("resetTime.setResetTime.success"));
        sender.sendMessage(plugin.getLang().getString("resetTime.setResetTime.periodLabel").replace("{period}", period));
        sender.sendMessage(plugin.getLang().getString("resetTime.setResetTime.newTimeLabel").replace("{time}", time));
        sender.sendMessage(plugin.getLang().getString("resetTime.setResetTime.nextCycle"));

        return true;
    }

    private void sendHelp(CommandSender sender) {
        sender.sendMessage(plugin.getLang().getString("customTops.help.header"));
        sender.sendMessage(plugin.getLang().getString("customTops.help.create"));
        sender.sendMessage(plugin.getLang().getString("customTops.help.delete"));
        sender.sendMessage(plugin.getLang().getString("customTops.help.list"));
        sender.sendMessage(plugin.getLang().getString("customTops.help.info"));
        sender.sendMessage(plugin.getLang().getString("customTops.help.update"));
        sender.sendMessage(plugin.getLang().getString("customTops.help.end"));
    }

    /**
     * Integer division splits the millis into whole days, hours and minutes, and seconds are
     * dropped. For example, 90,061,000 ms gives 1 day, 3,661,000 left gives 1 h, and 61,000 ms
     * gives 1 m, so the result is "1d 1h 1m". Anything under a minute gives "0m".
     */
    private String formatTime(long millis) {
        long days = millis / (1000 * 60 * 60 * 24);
        long hours = (millis % (1000 * 60 * 60 * 24)) / (1000 * 60 * 60);
        long minutes = (millis % (1000 * 60 * 60)) / (1000 * 60);

        if (days > 0) {
            return days + "d " + hours + "h " + minutes + "m";
        } else if (hours > 0) {
            return hours + "h " + minutes + "m";
        } else {
            return minutes + "m";
        }
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        // Without the permission the list is empty, so the subcommands stay hidden just as the
        // command itself is refused.
        if (!sender.hasPermission("xleaderboards.admin")) {
            return new ArrayList<>();
        }

        if (args.length == 1) {
            // The typed prefix is lowercased before filtering, so "CR" suggests create. The
            // aliases remove, forceupdate and finish are never suggested, though onCommand accepts
            // them.
            return Arrays.asList("create", "delete", "list", "info", "update", "end", "setresettime").stream()
                    .filter(s -> s.startsWith(args[0].toLowerCase()))
                    .collect(Collectors.toList());
        }

        if (args.length == 2) {
            if (args[0].equalsIgnoreCase("delete") || args[0].equalsIgnoreCase("info") ||
                    args[0].equalsIgnoreCase("update") || args[0].equalsIgnoreCase("end")) {
                // Every known id is offered, unfiltered by what is typed, and only after these
                // four exact words. Their aliases get no id suggestions.
                return new ArrayList<>(plugin.getCustomTopManager().getCustomTops().keySet());
            } else if (args[0].equalsIgnoreCase("setresettime")) {
                return Arrays.asList("daily", "weekly", "monthly");
            }
        }

        // The third argument of end is the rewards flag that handleEnd compares with "true".
        if (args.length == 3 && args[0].equalsIgnoreCase("end")) {
            return Arrays.asList("true", "false");
        }

        // An empty list means no suggestions. Returning null would make Bukkit fall back to online
        // player names.
        return new ArrayList<>();
    }
}

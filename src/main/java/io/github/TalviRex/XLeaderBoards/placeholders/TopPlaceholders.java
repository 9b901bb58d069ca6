/*
 * Turns PlaceholderAPI requests under the "xleaderboard" identifier into text from the plugin's
 * leaderboard data. There are four request forms. "time" gives the label of the player's session
 * period. "amount_<period>_<top>" gives the player's own score, and "ranking_<period>_<top>" gives
 * their position. "top_<top>;<period>;<field>;<index>" reads one entry from the cached top
 * documents. In all but "time", a period of "placeholder" is replaced by the session's current
 * period when a session exists. Params that match none of these forms end at the final return
 * null.
 */
package io.github.TalviRex.XLeaderBoards.placeholders;

import io.github.TalviRex.XLeaderBoards.XLeaderBoard;
import io.github.TalviRex.XLeaderBoards.api.LeaderSession;
import io.github.TalviRex.XLeaderBoards.data.PlayerRanking;
import io.github.TalviRex.XLeaderBoards.data.PlayerTopper;
import io.github.TalviRex.XLeaderBoards.libs.bson.Document;
import io.github.TalviRex.XLeaderBoards.utils.LeaderUtils;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TopPlaceholders extends PlaceholderExpansion {

    /**
     * Taken from the singleton when the expansion is constructed, so the plugin instance must
     * already exist by then.
     */
    private final XLeaderBoard plugin = XLeaderBoard.getInstance();

    @Override
    public @NotNull String getIdentifier() {
        return "xleaderboard";
    }

    @Override
    public @NotNull String getAuthor() {
        return "ExampleAuthor";
    }

    @Override
    public @NotNull String getVersion() {
        return "1.0.0";
    }

    @Override
    public boolean persist() {
        // Returning true keeps the expansion registered when PlaceholderAPI reloads its
        // expansions.
        return true;
    }

    @Override
    public @Nullable String onPlaceholderRequest(Player player, @NotNull String params) {
        // Both lookups run for every request, including "time", which uses neither.
        PlayerTopper playerTopper = plugin.getPlayerManager().getPlayerTopper(player.getUniqueId());
        PlayerRanking playerRanking = plugin.getPlayerManager().getPlayerRanking(player.getUniqueId());
        if (params.equals("time")) {
            LeaderSession leaderSession = LeaderSession.get(player.getUniqueId());
            if (leaderSession != null) {
                // The language key is built from the period, so a weekly session reads
                // "tops.hologram.weekly".
                return plugin.getLang().getString("tops.hologram." + leaderSession.getTopTime());
            }
            return "";
        } else if (params.startsWith("amount")) {
            // Split limit 2 keeps underscores inside the top name: "amount_daily_mob_kills"
            // becomes "daily_mob_kills", then ["daily", "mob_kills"].
            String[] data = params.replaceFirst("amount_", "").split("_", 2);
            String timeType = data[0];
            String topName = data[1];
            LeaderSession leaderSession = LeaderSession.get(player.getUniqueId());
            // With no session, timeType stays "placeholder" and falls to the default branch,
            // giving "0".
            if (timeType.equals("placeholder")) {
                if (leaderSession != null) {
                    timeType = leaderSession.getTopTime();
                }
            }
            // Each period reads its own map from the topper, and a missing top name counts as 0.0
            // before formatting.
            return switch (timeType) {
                case "daily" ->  {
                    if (playerTopper != null) {
                        yield LeaderUtils.formatNumber(playerTopper.getDaily().getOrDefault(topName, 0.0));
                    }
                    yield "0";
                }
                case "weekly" ->  {
                    if (playerTopper != null) {
                        yield LeaderUtils.formatNumber(playerTopper.getWeekly().getOrDefault(topName, 0.0));
                    }
                    yield "0";
                }
                case "monthly" ->  {
                    if (playerTopper != null) {
                        yield LeaderUtils.formatNumber(playerTopper.getMonthly().getOrDefault(topName, 0.0));
                    }
                    yield "0";
                }
                case "permanent" ->  {
                    if (playerTopper != null) {
                        yield LeaderUtils.formatNumber(playerTopper.getPermanent().getOrDefault(topName, 0.0));
                    }
                    yield "0";
                }
                default -> "0";
            };
        } else if (params.startsWith("ranking_")) {
            if (playerTopper != null) {
                String[] data = params.replaceFirst("ranking_", "").split("_", 2);
                String timeType = data[0];
                String topName = data[1];
                LeaderSession leaderSession = LeaderSession.get(player.getUniqueId());
                if (timeType.equals("placeholder")) {
                    if (leaderSession != null) {
                        timeType = leaderSession.getTopTime();
                    }
                }
                // The key has the same "<period>_<top>" shape as the tops cache, e.g.
                // "monthly_kills".
                String rankingKey = timeType + "_" + topName;
                long ranking = playerRanking.getRanking(rankingKey);
                // A negative ranking means the player has no position, so the localized noRanking
                // text is shown instead of a number.
                if (ranking < 0) {
                    return plugin.getLang().getString("tops.noRanking");
                }
                return String.valueOf(ranking);
            }
            return plugin.getLang().getString("tops.noRanking");
        } else if (params.startsWith("top_")) {
            // Semicolons separate the four parts so top names may contain underscores:
            // "top_kills;daily;top_name;1" gives ["kills", "daily", "top_name", "1"].
            String[] data = params.replaceFirst("top_", "").split(";", 4);
            String topName = data[0];
            String timeType = data[1];
            String dataType = data[2];
            // A non-numeric index makes Integer.parseInt throw NumberFormatException.
            int index = Integer.parseInt(data[3]);
            LeaderSession leaderSession = LeaderSession.get(player.getUniqueId());
            if (timeType.equals("placeholder")) {
                if (leaderSession != null) {
                    timeType = leaderSession.getTopTime();
                }
            }
            // Tops are cached per period and top name under keys such as "daily_kills".
            Document document = plugin.getTopManager().getTops().get(timeType + "_" + topName);
            if (document != null) {
                // Entries are sub-documents keyed by the index written as a string, e.g. "1".
                Document topDocument = document.get(String.valueOf(index), Document.class);
                switch (dataType) {
                    case "top_name" -> {
                        if (topDocument != null) {
                            return topDocument.getString("name");
                        }
                        // A missing entry at this index shows the loading text rather than an
                        // empty name.
                        return plugin.getLang().getString("tops.loading");
                    }
                    case "top_value" -> {
                        if (topDocument != null) {
                            // The stored amount may be a Double, Integer or Long. Only doubles go
                            // through formatNumber, whole numbers are printed as they are, and any
                            // other type gives "0".
                            Object amount = topDocument.get("amount");
                            if (amount instanceof Double) {
                                return LeaderUtils.formatNumber(topDocument.getDouble("amount"));
                            } else if (amount instanceof Integer) {
                                return String.valueOf(topDocument.getInteger("amount"));
                            } else if (amount instanceof Long) {
                                return String.valueOf(topDocument.getLong("amount"));
                            }
                            return "0";
                        }
                        return plugin.getLang().getString("tops.noTop");
                    }
                    case "top_uuid" -> {
                        if (topDocument != null) {
                            return topDocument.getString("uuid");
                        }
                        // With no entry, a fixed UUID string is returned instead of null.
                        return "3e0195dc-a963-4ede-98bd-b4ab63dfa48a";
                    }
                }
            } else {
                // The reply names the period and top that had no cached document.
                return "No exists " + timeType + " " + topName;
            }
        }
        // A "top_" request whose field is none of the three known ones also ends here.
        return null;
    }

}

/*
 * Stand-in for PlaceholderAPI: setPlaceholders replaces each %identifier_params% through the
 * registered expansion of that identifier, and otherwise with the value the server console set
 * for that player ("set NAME PLACEHOLDER VALUE"). Unknown placeholders stay as they are.
 */
package me.clip.placeholderapi;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.entity.Player;

public final class PlaceholderAPI {

    private static final Pattern PLACEHOLDER = Pattern.compile("%([^%_ ]+)_([^% ]+)%");
    private static final Map<String, PlaceholderExpansion> EXPANSIONS = new ConcurrentHashMap<>();
    private static final Map<UUID, Map<String, String>> VALUES = new ConcurrentHashMap<>();

    private PlaceholderAPI() {
    }

    public static boolean registerExpansion(PlaceholderExpansion expansion) {
        EXPANSIONS.put(expansion.getIdentifier().toLowerCase(), expansion);
        return true;
    }

    /**
     * What the server gives for a placeholder of this player, such as a statistic.
     */
    public static void setValue(Player player, String placeholder, String value) {
        VALUES.computeIfAbsent(player.getUniqueId(), uuid -> new ConcurrentHashMap<>()).put(placeholder, value);
    }

    public static String setPlaceholders(Player player, String text) {
        Matcher matcher = PLACEHOLDER.matcher(text);
        StringBuilder result = new StringBuilder();
        while (matcher.find()) {
            PlaceholderExpansion expansion = EXPANSIONS.get(matcher.group(1).toLowerCase());
            String value = expansion != null
                    ? expansion.onPlaceholderRequest(player, matcher.group(2))
                    : VALUES.getOrDefault(player.getUniqueId(), Map.of()).get(matcher.group());
            matcher.appendReplacement(result, Matcher.quoteReplacement(value != null ? value : matcher.group()));
        }
        matcher.appendTail(result);
        return result.toString();
    }
}

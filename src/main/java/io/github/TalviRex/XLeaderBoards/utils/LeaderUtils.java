package io.github.TalviRex.XLeaderBoards.utils;

import io.github.TalviRex.XLeaderBoards.placeholders.Placeholder;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class LeaderUtils {

    private static final DecimalFormat NUMBER_FORMAT = new DecimalFormat("#,##0.##", DecimalFormatSymbols.getInstance(Locale.US));

    /**
     * Puts each placeholder's value in place of its key, in the given order.
     */
    public static String replacePlaceholders(String text, Placeholder... placeholders) {
        for (Placeholder placeholder : placeholders) {
            text = text.replace(placeholder.getKey(), placeholder.getValue());
        }
        return text;
    }

    /**
     * Thousands grouped and at most two decimals: 1234567.891 gives "1,234,567.89", 8.0 gives "8".
     */
    public static String formatNumber(double number) {
        synchronized (NUMBER_FORMAT) {
            return NUMBER_FORMAT.format(number);
        }
    }

    /**
     * For example, 90061000 ms gives "1 day, 1 hour, 1 minute, 1 second"; under a second gives
     * "0 seconds".
     */
    public static String millisToLongDHMS(long millis) {
        long seconds = millis / 1000;
        long[] amounts = {seconds / 86400, seconds % 86400 / 3600, seconds % 3600 / 60, seconds % 60};
        String[] units = {"day", "hour", "minute", "second"};
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < amounts.length; i++) {
            if (amounts[i] == 0) continue;
            if (result.length() > 0) result.append(", ");
            result.append(amounts[i]).append(' ').append(units[i]).append(amounts[i] == 1 ? "" : "s");
        }
        return result.length() == 0 ? "0 seconds" : result.toString();
    }
}

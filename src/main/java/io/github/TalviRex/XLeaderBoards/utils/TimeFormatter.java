/*
 * Turns a millisecond duration into display text. It splits the value into days, hours, minutes
 * and seconds, picks a language-file template by the largest nonzero unit and fills its
 * placeholders. When the template is missing or empty, it builds a "1d 2h 3m 4s" style string
 * instead.
 */
package io.github.TalviRex.XLeaderBoards.utils;

import io.github.TalviRex.XLeaderBoards.XLeaderBoard;

public class TimeFormatter {

    public static String millisToFormattedTime(long millis, XLeaderBoard plugin) {
        // Anything under one second returns "0" without reading the language file.
        if (millis < 1000) {
            return "0";
        }

        TimeComponents time = calculateTimeComponents(millis);
        String formatKey = determineFormatKey(time);

        // Reads keys such as timeFormats.withHours from the plugin's language configuration.
        String format = plugin.getLang().getString("timeFormats." + formatKey);
        return applyTimeFormat(format, time);
    }

    private static TimeComponents calculateTimeComponents(long millis) {
        // Each step keeps the quotient and leaves the remainder for the next unit; e.g. 90061000
        // ms gives 1 day, 1 hour, 1 minute and 1 second.
        long days = millis / (24 * 60 * 60 * 1000);
        millis %= (24 * 60 * 60 * 1000);

        long hours = millis / (60 * 60 * 1000);
        millis %= (60 * 60 * 1000);

        long minutes = millis / (60 * 1000);
        millis %= (60 * 1000);

        long seconds = millis / 1000;

        return new TimeComponents(days, hours, minutes, seconds);
    }

    /**
     * Chosen by the largest nonzero unit, so 3600000 ms yields withHours even though minutes and
     * seconds are zero.
     */
    private static String determineFormatKey(TimeComponents time) {
        if (time.days > 0) return "withDays";
        if (time.hours > 0) return "withHours";
        if (time.minutes > 0) return "withMinutes";
        return "withSeconds";
    }

    private static String applyTimeFormat(String format, TimeComponents time) {
        if (format == null || format.isEmpty()) {
            return buildFallbackFormat(time);
        }

        // Every template receives all four values; placeholders absent from the template are
        // simply not shown.
        return format
                .replace("<days>", String.valueOf(time.days))
                .replace("<hours>", String.valueOf(time.hours))
                .replace("<minutes>", String.valueOf(time.minutes))
                .replace("<seconds>", String.valueOf(time.seconds));
    }

    /**
     * Zero units are skipped and the trailing space trimmed, so exactly one day gives "1d".
     */
    private static String buildFallbackFormat(TimeComponents time) {
        StringBuilder result = new StringBuilder();

        if (time.days > 0) {
            result.append(time.days).append("d ");
        }

        if (time.hours > 0) {
            result.append(time.hours).append("h ");
        }

        if (time.minutes > 0) {
            result.append(time.minutes).append("m ");
        }

        if (time.seconds > 0) {
            result.append(time.seconds).append("s");
        }

        return result.toString().trim();
    }

    private static class TimeComponents {
        final long days;
        final long hours;
        final long minutes;
        final long seconds;

        TimeComponents(long days, long hours, long minutes, long seconds) {
            this.days = days;
            this.hours = hours;
            this.minutes = minutes;
            this.seconds = seconds;
        }
    }

}

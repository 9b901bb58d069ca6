/*
 * Converts between written durations and numbers in a named unit. parseTime returns a plain number
 * unchanged; otherwise it reads a "1d 2h 3m 4s", "[d:]h:m:s" or spaceless form into seconds and
 * converts that total to the target unit, returning -1 when nothing matches. formatTime runs the
 * reverse path, scaling a value to seconds and rendering it as unit-suffixed parts.
 */
package io.github.TalviRex.XLeaderBoards.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TimeParser {

    /**
     * Every part and every gap is optional, so this also matches spaceless input like "1h30m" and
     * the empty string; callers reject the empty match. Parts must appear in d, h, m, s order, so
     * "2h 1d" does not match.
     */
    private static final Pattern SPACE_FORMAT = Pattern.compile(
            "(?:(\\d+)d)?\\s*(?:(\\d+)h)?\\s*(?:(\\d+)m)?\\s*(?:(\\d+)s)?",
            Pattern.CASE_INSENSITIVE
    );

    /**
     * Three numbers mean h:m:s and four mean d:h:m:s, with no upper bound per field; e.g.
     * "1:02:03" gives 3723 seconds.
     */
    private static final Pattern COLON_FORMAT = Pattern.compile(
            "(?:(\\d+):)?(\\d+):(\\d+):(\\d+)",
            Pattern.CASE_INSENSITIVE
    );

    private static final Pattern COMPACT_FORMAT = Pattern.compile(
            "(?:(\\d+)d)?(?:(\\d+)h)?(?:(\\d+)m)?(?:(\\d+)s)?",
            Pattern.CASE_INSENSITIVE
    );

    public static long parseTime(String timeString, String targetUnit) {
        if (timeString == null || timeString.isEmpty()) {
            return -1;
        }

        try {
            // A plain number skips conversion to targetUnit, so "90" with target minutes returns
            // 90 while "90s" returns 1.
            return Long.parseLong(timeString.trim());
        } catch (NumberFormatException e) {
            // No es un número simple, continuar con el parsing de formato
        }

        // Digit runs too long for a long make Long.parseLong throw NumberFormatException, which
        // escapes this method since only the plain-number attempt above is caught.
        long totalSeconds = parseToSeconds(timeString);
        if (totalSeconds < 0) {
            return -1;
        }

        return convertFromSeconds(totalSeconds, targetUnit);
    }

    private static long parseToSeconds(String timeString) {
        timeString = timeString.trim().toLowerCase();

        Matcher spaceMatcher = SPACE_FORMAT.matcher(timeString);
        // The empty check turns whitespace-only input, which trims to "" and matches with no
        // parts, into -1.
        if (spaceMatcher.matches() && !spaceMatcher.group(0).isEmpty()) {
            return extractTimeFromMatcher(spaceMatcher, false);
        }

        Matcher colonMatcher = COLON_FORMAT.matcher(timeString);
        if (colonMatcher.matches()) {
            return extractTimeFromColonFormat(colonMatcher);
        }

        Matcher compactMatcher = COMPACT_FORMAT.matcher(timeString);
        if (compactMatcher.matches() && !compactMatcher.group(0).isEmpty()) {
            return extractTimeFromMatcher(compactMatcher, true);
        }

        return -1;
    }

    /**
     * Absent optional groups come back null and count as zero.
     */
    private static long extractTimeFromMatcher(Matcher matcher, boolean isCompact) {
        long days = 0, hours = 0, minutes = 0, seconds = 0;

        String daysStr = matcher.group(1);
        String hoursStr = matcher.group(2);
        String minutesStr = matcher.group(3);
        String secondsStr = matcher.group(4);

        if (daysStr != null && !daysStr.isEmpty()) days = Long.parseLong(daysStr);
        if (hoursStr != null && !hoursStr.isEmpty()) hours = Long.parseLong(hoursStr);
        if (minutesStr != null && !minutesStr.isEmpty()) minutes = Long.parseLong(minutesStr);
        if (secondsStr != null && !secondsStr.isEmpty()) seconds = Long.parseLong(secondsStr);

        // E.g. "1d 2h 3m 4s" gives 86400 + 7200 + 180 + 4 = 93784 seconds.
        return days * 24 * 60 * 60
                + hours * 60 * 60
                + minutes * 60
                + seconds;
    }

    private static long extractTimeFromColonFormat(Matcher matcher) {
        long days = 0;

        if (matcher.group(1) != null) {
            days = Long.parseLong(matcher.group(1));
        }

        long hours = Long.parseLong(matcher.group(2));
        long minutes = Long.parseLong(matcher.group(3));
        long seconds = Long.parseLong(matcher.group(4));

        return days * 24 * 60 * 60
                + hours * 60 * 60
                + minutes * 60
                + seconds;
    }

    private static long convertFromSeconds(long seconds, String targetUnit) {
        // Larger units use integer division and truncate (90 seconds to minutes gives 1); an
        // unrecognized unit returns plain seconds.
        switch (targetUnit.toLowerCase()) {
            case "milliseconds":
            case "millis":
            case "ms":
                return seconds * 1000;
            case "seconds":
            case "second":
            case "s":
                return seconds;
            case "minutes":
            case "minute":
            case "m":
                return seconds / 60;
            case "hours":
            case "hour":
            case "h":
                return seconds / 3600;
            case "days":
            case "day":
            case "d":
                return seconds / 86400;
            default:
                return seconds;
        }
    }

    /**
     * outputFormat "compact", in any case, drops the separator between parts; any other value
     * separates them with spaces.
     */
    public static String formatTime(long value, String unit, String outputFormat) {
        long totalSeconds = convertToSeconds(value, unit);
        return formatSeconds(totalSeconds, outputFormat);
    }

    private static long convertToSeconds(long value, String unit) {
        switch (unit.toLowerCase()) {
            case "milliseconds":
            case "millis":
            case "ms":
                // Truncates to whole seconds, so 1500 ms becomes 1 second.
                return value / 1000;
            case "seconds":
            case "second":
            case "s":
                return value;
            case "minutes":
            case "minute":
            case "m":
                return value * 60;
            case "hours":
            case "hour":
            case "h":
                return value * 3600;
            case "days":
            case "day":
            case "d":
                return value * 86400;
            default:
                return value;
        }
    }

    private static String formatSeconds(long totalSeconds, String outputFormat) {
        if (totalSeconds < 0) {
            return "0s";
        }

        // E.g. 3723 seconds splits into 0 days, 1 hour, 2 minutes and 3 seconds and renders as "1h
        // 2m 3s", or "1h2m3s" in compact mode.
        long days = totalSeconds / 86400;
        long hours = (totalSeconds % 86400) / 3600;
        long minutes = (totalSeconds % 3600) / 60;
        long seconds = totalSeconds % 60;

        StringBuilder result = new StringBuilder();
        String separator = outputFormat.equalsIgnoreCase("compact") ? "" : " ";

        if (days > 0) {
            result.append(days).append("d").append(separator);
        }
        if (hours > 0) {
            result.append(hours).append("h").append(separator);
        }
        if (minutes > 0) {
            result.append(minutes).append("m").append(separator);
        }
        // Seconds also appear when nothing else was appended, so 0 renders as "0s"; the final trim
        // drops a trailing separator, giving "1h" for 3600.
        if (seconds > 0 || result.length() == 0) {
            result.append(seconds).append("s");
        }

        return result.toString().trim();
    }

}

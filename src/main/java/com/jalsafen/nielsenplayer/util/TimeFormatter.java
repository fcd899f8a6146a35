package com.jalsafen.nielsenplayer.util;

import java.util.Locale;

/**
 * Formats a time in seconds as a clock: "m:ss" under an hour, "h:mm:ss" from an hour up.
 */
public class TimeFormatter {

    /**
     * For example 9 gives "0:09", 754 gives "12:34" and 3723 gives "1:02:03". Negative times are
     * shown as 0.
     */
    public String format(long timeInSeconds) {
        final long seconds = Math.max(0, timeInSeconds);
        final long hours = seconds / 3600;
        final long minutes = (seconds % 3600) / 60;
        final long secondsOfMinute = seconds % 60;

        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, secondsOfMinute);
        }
        return String.format(Locale.US, "%d:%02d", minutes, secondsOfMinute);
    }
}

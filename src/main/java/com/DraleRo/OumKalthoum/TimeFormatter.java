/*
 * Integer division drops any partial second, so 1999 ms gives "0:01".
 */
package com.DraleRo.OumKalthoum;

/**
 * Formats a time in ms as "m:ss", or "h:mm:ss" from one hour on; 0 gives "0:00".
 */
public final class TimeFormatter {
    private TimeFormatter() {
    }

    public static String format(int ms) {
        int seconds = ms / 1000;
        String text = (seconds % 60 < 10 ? ":0" : ":") + (seconds % 60);
        if (seconds >= 3600) {
            // For example, 3725000 ms is 3725 s: 1 hour, 62 % 60 = 2 minutes and 5 seconds, giving
            // "1:02:05".
            return seconds / 3600 + (seconds / 60 % 60 < 10 ? ":0" : ":") + (seconds / 60 % 60) + text;
        }
        return seconds / 60 + text;
    }
}

/*
 * Formats an int as a short display string with a K, M or G suffix.
 */
package com.garlenix.tumblrfavs.utils;

import java.util.Locale;

public class NumberFormatUtils {
    /**
     * Shortens counts for display: 950 stays "950", 1234 becomes "1.2K", 2500000 becomes "2.5M".
     */
    public static String formatLargeValues(int value) {
        if (value < 1000) {
            return String.valueOf(value);
        }
        // exp is the whole power of 1000: 1234 gives 1 and 2500000 gives 2; the largest int gives
        // 3, which picks G.
        int exp = (int) (Math.log(value) / Math.log(1000));
        return String.format(Locale.US, "%.1f%c", value / Math.pow(1000, exp), "KMG".charAt(exp - 1));
    }
}

package com.fensavik.app.library.utilities;

/**
 * Time text for the timer screens and budget hours in seconds.
 */
public class SecondsToTimeDisplay {

    private static final String LOG_TAG = "SecondsToTimeDisplay";

    /**
     * "3700" gives "1:01:40"; a negative count (an overrun) keeps its sign: "-90" gives "-0:01:30".
     */
    public static String secondsToReadable(String seconds) {
        long total = (long) Double.parseDouble(seconds);
        String sign = total < 0 ? "-" : "";
        total = Math.abs(total);
        long hours = total / 3600;
        long minutes = (total % 3600) / 60;
        long secs = total % 60;
        return String.format(java.util.Locale.US, "%s%d:%02d:%02d", sign, hours, minutes, secs);
    }

    /**
     * "1.5" hours gives 5400 seconds, "0" gives 0, "-0.5" gives -1800.
     */
    public static int BudgetHrsToSecs(String hours) {
        return (int) Math.round(Double.parseDouble(hours) * 3600);
    }
}

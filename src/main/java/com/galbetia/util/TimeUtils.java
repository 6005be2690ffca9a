/*
 * Formats millisecond timestamps with the default locale and time zone into display strings and a
 * numeric per-day key.
 */
package com.galbetia.util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {

    private TimeUtils() {
    }

    public static String getTime(long timeStamp) {
        // HH gives a 24-hour clock, so a timestamp in the afternoon formats as, for example,
        // "15:05" rather than "3:05".
        DateFormat dateFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
        Date netDate = (new Date(timeStamp));
        return dateFormat.format(netDate);
    }

    public static String getDate(long timeStamp) {
        // MMMM gives the full month name in the default locale's language, followed by the
        // two-digit day.
        DateFormat dateFormat = new SimpleDateFormat("MMMM dd", Locale.getDefault());
        Date netDate = (new Date(timeStamp));
        return dateFormat.format(netDate);
    }

    /**
     * Packs day, month and year into one number that is equal for timestamps on the same calendar
     * day. A leading zero in the day is lost when parsing.
     */
    public static long getDateAsHeaderId(long timeStamp) {
        DateFormat dateFormat = new SimpleDateFormat("ddMMyyyy", Locale.getDefault());
        Date netDate = (new Date(timeStamp));
        return Long.parseLong(dateFormat.format(netDate));
    }
}

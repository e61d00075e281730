/*
 * Parses forecast timestamps that carry a numeric zone offset into epoch millis, and formats
 * millis as hours and minutes in the device's zone and locale.
 */
package com.miberen.weather.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Times of the forecast, which gives them as local times such as 2018-05-20T05:01:00+0800.
 */
public class TimeUtil {
    /**
     * Z reads offsets such as +0800, so the instant is exact and the formatted hour follows the
     * device's zone, not the string's.
     */
    private static final String LOCAL_TIME = "yyyy-MM-dd'T'HH:mm:ssZ";

    public static String formatTime(long millis) {
        return new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date(millis));
    }

    public static String formatTime(String localTime) {
        try {
            return formatTime(parseToMillis(localTime));
        } catch (ParseException e) {
            return "";
        }
    }

    public static long parseToMillis(String localTime) throws ParseException {
        // Locale.US keeps parsing independent of the device's language.
        return new SimpleDateFormat(LOCAL_TIME, Locale.US).parse(localTime).getTime();
    }

    public static long parseTime(String localTime) throws ParseException {
        return parseToMillis(localTime);
    }
}

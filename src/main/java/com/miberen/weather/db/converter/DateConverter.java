/*
 * Converts between Date and epoch-millisecond Long for the sd column, passing null through both
 * ways.
 */
package com.miberen.weather.db.converter;

import java.util.Date;

public class DateConverter {
    public static Date toDate(Long timestamp) {
        return timestamp == null ? null : new Date(timestamp);
    }

    public static Long toTimestamp(Date date) {
        return date == null ? null : date.getTime();
    }
}

package com.melsadex.alarm.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Display text of epoch-millisecond times, in the device's time zone.
 */
public final class DateUtil {

    private DateUtil() {
    }

    /** Date and time, e.g. "2024-03-05 14:05:09". */
    public static String format(long millis) {
        return format(new Date(millis), new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"));
    }

    public static String format(Date date, SimpleDateFormat format) {
        return format.format(date);
    }

    /** The short form of list rows and the player, e.g. "03-05 14:05". */
    public static String formatTime(long millis) {
        return format(new Date(millis), new SimpleDateFormat("MM-dd HH:mm"));
    }
}

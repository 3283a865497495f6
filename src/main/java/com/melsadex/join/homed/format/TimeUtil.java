package com.melsadex.join.homed.format;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Local-time formatting. Arguments are epoch seconds unless the name says millis.
 */
public class TimeUtil {

    /** Default pattern of formatWith. */
    public static DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);

    public static long currentTimeSeconds() {
        return System.currentTimeMillis() / 1000;
    }

    /** Server form of the starttime/endtime parameters, e.g. "20180203201500". */
    public static String formatCompactDateTime(long sec) {
        return format("yyyyMMddHHmmss", sec * 1000);
    }

    /** "20180203": changes once a day. */
    public static String formatCompactDate(long millis) {
        return format("yyyyMMdd", millis);
    }

    /** "2018-02-03". */
    public static String formatDate(long sec) {
        return format("yyyy-MM-dd", sec * 1000);
    }

    /** "2018.02.03". */
    public static String formatDotDate(long sec) {
        return format("yyyy.MM.dd", sec * 1000);
    }

    /** "2018-02-03 20:15:00". */
    public static String formatDateTime(long sec) {
        return format("yyyy-MM-dd HH:mm:ss", sec * 1000);
    }

    /** "20:15". */
    public static String formatHourMinute(long sec) {
        return format("HH:mm", sec * 1000);
    }

    /** A duration as "01:02:03". */
    public static String formatHourMinSec(long sec) {
        return String.format(Locale.US, "%02d:%02d:%02d", sec / 3600, (sec % 3600) / 60, sec % 60);
    }

    /** A duration as "mm:ss", the minutes counted in full (75 min gives "75:00"). */
    public static String formatMinSecWrapped(long sec) {
        return String.format(Locale.US, "%02d:%02d", sec / 60, sec % 60);
    }

    /** A lyric stamp "mm:ss:xx", xx in hundredths of a second. */
    public static String formatMinSecMillis(long millis) {
        long sec = millis / 1000;
        return String.format(Locale.US, "%02d:%02d:%02d", sec / 60, sec % 60, (millis % 1000) / 10);
    }

    /** "02-03". */
    public static String formatMonthDay(long sec) {
        return format("MM-dd", sec * 1000);
    }

    /** "02-03" of today plus dayOffset days. */
    public static String formatMonthDayOffset(int dayOffset) {
        return format("MM-dd", dayStart(dayOffset).getTimeInMillis());
    }

    /** "2018-02-03" of today plus dayOffset days. */
    public static String formatDateOffset(int dayOffset) {
        return format("yyyy-MM-dd", dayStart(dayOffset).getTimeInMillis());
    }

    /** Epoch seconds of local midnight of today plus dayOffset days. */
    public static long getDayStartOffset(int dayOffset) {
        return dayStart(dayOffset).getTimeInMillis() / 1000;
    }

    /** "刚刚", "5分钟前", "3小时前", "2天前", or the date for a month or more. */
    public static String getRelativeTime(long sec) {
        long diff = currentTimeSeconds() - sec;
        if (diff < 60) {
            return "刚刚";
        } else if (diff < 3600) {
            return diff / 60 + "分钟前";
        } else if (diff < 24 * 3600) {
            return diff / 3600 + "小时前";
        } else if (diff < 30 * 24 * 3600) {
            return diff / (24 * 3600) + "天前";
        }
        return formatDate(sec);
    }

    public static String formatWith(long millis, DateFormat format) {
        synchronized (format) {
            return format.format(new Date(millis));
        }
    }

    private static String format(String pattern, long millis) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(millis));
    }

    private static Calendar dayStart(int dayOffset) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.add(Calendar.DAY_OF_MONTH, dayOffset);
        return calendar;
    }
}

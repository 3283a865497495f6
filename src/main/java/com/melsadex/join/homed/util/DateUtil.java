/*
 * Formats a date string for display and compares category content types. formatDate parses either
 * a dashed or a compact date and returns only month and day when the date falls in the current
 * year. isSameContentType checks a child category's content_type against the category that
 * BaseApplication reports at a label position.
 */
package com.melsadex.join.homed.util;

import android.util.Log;

import com.melsadex.join.homed.application.BaseApplication;
import com.melsadex.join.homed.entity.TypeListObject;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtil {
    private static String TAG = "d";
    
    public static String formatDate(String date_str) {
        SimpleDateFormat format_date = new SimpleDateFormat("yyyy-MM-dd");
        DateFormat format;
        String today = "";
        // A string longer than 8 characters is parsed as "yyyy-MM-dd"; 8 or fewer as "yyyyMMdd".
        // The length() call is outside the try, so date_str must not be null.
        if (date_str.length() > 8) {
            format = new SimpleDateFormat("yyyy-MM-dd");
        } else {
            format = new SimpleDateFormat("yyyyMMdd");
        }
        SimpleDateFormat format_today = new SimpleDateFormat("MM-dd");
        today = format_today.format(new Date());
        // If parsing fails, the result stays as today's month and day in "MM-dd" form.
        String re_StrTime = today;
        try {
            Date now = new Date();
            Date elem_date = format.parse(date_str);
            Calendar cal = Calendar.getInstance();
            cal.setTime(now);

            Calendar pre = Calendar.getInstance();
            pre.setTime(elem_date);

            // Only the year is compared: a date in the current year is shown as "MM-dd", any other
            // as "yyyy-MM-dd".
            boolean same = (cal.get(Calendar.YEAR) == pre.get(Calendar.YEAR));
            if (same) {
                re_StrTime = format_today.format(elem_date);
            } else {
                re_StrTime = format_date.format(elem_date);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "formatEvent_idx exception" + e.getMessage());
        }
        return re_StrTime;
    }

    /**
     * 以content_type判断是否与指定位置的分类相同
     */
    public static Boolean isSameContentType(TypeListObject.TypeChildren children, int i) {
        // The result is true only when a current type is set, a type exists at position i, and the
        // two content_type values compare equal with ==.
        if (BaseApplication.instance.currentType != null && BaseApplication.getTypeByLabelPosition(i) != null && children.getProgram_property().getContent_type() == BaseApplication.getTypeByLabelPosition(i).getProgram_property().getContent_type()) {
            return true;
        } else {
            return false;
        }
    }


}

/*
 * Turns program and recommendation data into short Chinese badge labels and styles small tag
 * views, all through static helpers that keep no state. formatProgramStatus picks a formatter from
 * the item's content type. An update index is sent by its length to formatEpisodeIdx, formatDate
 * or a timestamp formatter, and a duration is sent to formatDuration. isSameContentType and
 * isSameId look up a type through MobileApplication and return false when the application has no
 * current type. applyTag maps a numeric state to a label and a rounded, colored background.
 */
package com.melsadex.join.homed.mobile.widget.badge;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.Log;
import android.widget.TextView;

import com.melsadex.join.homed.entity.ProgramListObject;
import com.melsadex.join.homed.entity.TypeListObject;
import com.melsadex.join.homed.format.TimeUtil;
import com.melsadex.join.mobile.application.MobileApplication;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class ProgramFormat {

    private static String TAG ="c";


       /**
        * Returns "MM-dd" when the parsed day falls in the current calendar year, and "yyyy-MM-dd"
        * otherwise. If parsing fails, the exception is logged and today's "MM-dd" is returned
        * instead. str must not be null, because its length is read before the try block.
        */
       public static String formatDate(String str) {
        SimpleDateFormat inFormat = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat targetFormat = null;
        // Strings longer than 8 characters are read as dash-separated "yyyy-MM-dd", and shorter
        // ones as compact "yyyyMMdd".
        if (str.length() > 8) {
            targetFormat = new SimpleDateFormat("yyyy-MM-dd");
        } else {
            targetFormat = new SimpleDateFormat("yyyyMMdd");
        }
        SimpleDateFormat outFormat = new SimpleDateFormat("MM-dd");
        // This is the fallback result, so a parse failure yields today's month and day rather than
        // null.
        String end = outFormat.format(new Date());
        try {
            Date targetDate = new Date();
            Date theDate = targetFormat.parse(str);
            Calendar cal = Calendar.getInstance();
            cal.setTime(targetDate);
            Calendar cal2 = Calendar.getInstance();
            cal2.setTime(theDate);
            // Only the year is compared, so any day in the current year drops the year from the
            // label.
            if (cal.get(Calendar.YEAR) == cal2.get(Calendar.YEAR)) {
                end = outFormat.format(theDate);
            } else {
                outFormat = new SimpleDateFormat("yyyy-MM-dd");
                end = outFormat.format(theDate);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "formatEvent_idx exception" + e.getMessage());
        }
        return end;
    }
    /**
     * Compares the content type of the given type with that of the type looked up by typePos. The
     * null guard tests the application's current type, not the argument, so no current type means
     * false whatever is passed in.
     */
    public static Boolean isSameContentType(TypeListObject.TypeChildren type, int typePos) {
        TypeListObject.TypeChildren currentType = MobileApplication.instance.currentType;
        if ((null == currentType) || (null == MobileApplication.getTypeById(typePos))) {
            return false;
        } else {
            return type.getProgram_property().getContent_type() == MobileApplication.getTypeById(typePos).getProgram_property().getContent_type();
        }
    }
    /**
     * Like isSameContentType, but compares ids. It is false when there is no current type or when
     * typeId resolves to nothing. RecommendGrid relies on this to pick its status format.
     */
    public static Boolean isSameId(TypeListObject.TypeChildren type, int typeId) {
        TypeListObject.TypeChildren currentType = MobileApplication.instance.currentType;
        if ((null == currentType) || (null == MobileApplication.getTypeById(typeId))) {
            return false;
        } else {
            return type.getId() == MobileApplication.getTypeById(typeId).getId();
        }
    }
    // 格式化状态
    public static String formatProgramStatus(ProgramListObject.ProgramListItem item) {
        // Topic items (type 21) get no label. Other items are dispatched on content type: some
        // show update progress or else a duration, some show only a duration, some show only an
        // episode index, some show a score, and some show nothing.
        if (item.getType() == 21) {
            return "";
        }//是专题
        String status = "";
        switch (item.getContent_type()) {
            case 1800:
                if (item.getSeries_total() > 1 && !TextUtils.isEmpty(item.getCurrent_idx())) {
                    status = formatUpdateText(item.getCurrent_idx(), item.getSeries_total());
                } else {
                    status = formatDuration(item.getDuration());
                }
                break;
            case 1103:
                status = formatDuration(item.getDuration());
                break;
            case 1100:
                status = formatEpisodeIdx(item.getCurrent_idx(), item.getSeries_total());
                break;
            case 1109:
                status = "";
                break;
            case 1104:
            case 1105:
            case 1106:
            case 1108:
                if (item.getSeries_total() > 1 && !TextUtils.isEmpty(item.getCurrent_idx())) {
                    status = formatUpdateText(item.getCurrent_idx(), item.getSeries_total());
                } else {
                    status = formatDuration(item.getDuration());
                }
                break;
            case 1102:
            case 1107:
                if (TextUtils.isEmpty(item.getCurrent_idx())) {
                    return "";
                }
                status = formatUpdateText(item.getCurrent_idx(), item.getSeries_total());
                break;
            case 1101:
                // Score is stored at ten times its displayed value, so 85 becomes "8.5".
                status = item.getScore() / 10f + "";
                break;
            case 1112:
                status = "";
                break;
            case 1400:
                status = "";
                break;
            default:
                if (item.getSeries_total() > 1 && !TextUtils.isEmpty(item.getCurrent_idx())) {
                    status = formatUpdateText(item.getCurrent_idx(), item.getSeries_total());
                } else {
                   status = formatDuration(item.getDuration());
                }
                break;
        }
        return status;
    }
    /**
     * Returns "" for an empty index. An index equal to the series total as text, such as "12" with
     * total 12, gives "12集全". The values 上, 中 and 下 use the 篇 suffix, and any other index gives
     * "更新至N集".
     */
    private static String formatEpisodeIdx(String currentIdx, long series_total) {
        if (TextUtils.isEmpty(currentIdx)) {
            return "";
        }
        String result;
        // The total is turned into a string so it can be compared with the index text, so an index
        // like "012" never matches 12.
        if (currentIdx.equals(series_total + "")) { // 完结
            result = String.format("%s集全", currentIdx);
        } else {
            if ("上".equals(currentIdx) || "中".equals(currentIdx) || "下".equals(currentIdx)) {
                result = String.format("更新至%s篇", currentIdx);
            } else {
                result = String.format("更新至%s集", currentIdx);
            }
        }
        return result;
    }
    /**
     * 格式化节目更新信息
     */
    private static String formatUpdateText(String currentIdx, long series_total) {
        // The index's length decides its meaning. Under 8 characters it is an episode number.
        // Exactly 8 characters is a yyyyMMdd day, passed through formatDate. Longer than 8 is a
        // number of seconds. Both date forms get the 期 suffix.
        if (TextUtils.isEmpty(currentIdx)) {
            return "";
        }
        String result = "";
        if (currentIdx.length() < 8) {
            result = formatEpisodeIdx(currentIdx, series_total);
        } else if (currentIdx.length() == 8) {
            result = formatDate(currentIdx);
            result += "期";
        } else {
            try {
                // The value is multiplied by 1000 because it holds seconds and the formatter takes
                // milliseconds. If the text is not a number, the empty catch leaves result as "".
                result = TimeUtil.formatWith(Long.parseLong(currentIdx) * 1000, TimeUtil.dateFormat);
                result += "期";
            } catch (Exception e) {
            }
        }
        return result;
    }
    /**
     * A zero or negative duration gives "". Values below 3600 use the minute-second formatter, and
     * 3600 or above use the hour-minute-second form.
     */
    private static String formatDuration(long duration) {
        String status;
        if (duration > 0) {
            if (duration < 60 * 60) {
                status = TimeUtil.formatMinSecWrapped(duration);
            } else {
                status = TimeUtil.formatHourMinSec(duration);
            }
        } else {
            status = "";
        }
        return status;
    }

    /**
     * States 1 to 7 each set a label and background color. Any other state keeps the default color
     * with empty text. A null badge leaves nothing to style, so the method does nothing.
     */
    public static void applyTag(TextView badge, int state) {
        String color = "#F28300", text = "";
        switch (state) {
            case 2:
                color = "#7FC800";
                text = "VIP";
                break;
            case 3:
                color = "#2882FA";
                text = "专题";
                break;
            case 1:
                color = "#F28300";
                text = "回看";
                break;
            case 4:
                color = "#F94625";
                text = "最新";
                break;
            case 5:
                color = "#FF693C";
                text = "最热";
                break;
            case 6:
                color = "#FFAC36";
                text = "限免";
                break;
            case 7:
                color = "#E10030";
                text = "付费";
                break;
        }
        if (null != badge) {
            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setColor(Color.parseColor(color));
            // GradientDrawable takes the radius in pixels, so the rounding is 10px whatever the
            // screen density.
            gradientDrawable.setCornerRadius(10);

            badge.setText(text);
            badge.setBackground(gradientDrawable);
        }
    }
}

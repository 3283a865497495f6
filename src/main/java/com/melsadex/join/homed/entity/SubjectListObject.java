/*
 * Holds a subject's item list parsed through Gson, with public fields that callers read directly.
 * The two display methods turn digit-only indexes into text. getShowCurrent_idx falls back to
 * series_idx and writes that fallback into current_idx.
 */
package com.melsadex.join.homed.entity;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.melsadex.join.homed.format.TimeUtil;

import java.io.Serializable;
import java.util.List;

public class SubjectListObject extends BaseResponse {
    @SerializedName("list")
    public List<SubjectItem> list;

    public class SubjectItem implements Serializable {

        public String id;
        public PosterList poster_list;
        public long times;
        public int score;
        public long duration;
        public String actors;
        public String desc;
        public String current_idx;
        public long comment_num;
        public long score_num;
        public String release_time;
        public String series_idx;
        public String name;
        public long praise_num;
        public long degrade_num;
        public int programgroup_id;
        public long content_type;
        public int type;
        public int is_purchased;
        public int package_id;
        public int definition;
        @Expose
        public List<String> url;
        public String tag;
        public String matching_word;
        public String series_id;
        public String provider;
        /**
         * The JSON key "providerid" lands in provider_id, while provider reads a separate key.
         */
        @SerializedName(value = "providerid")
        public String provider_id;
        public String sub_type;
        @Expose
        @SerializedName(value = "abstract")
        public String abstractDesc;

        public int series_total;
        public String source;
        public String tab;

        /**
         * price is a double here, while RecommendData.RecommendInfo stores price as a long.
         */
        public double price;
        public String package_name;

        // current_idx 为空或 "0" 时改用 series_idx
        public String getShowCurrent_idx() {
            // Side effect: the fallback overwrites current_idx, so later reads of the field see
            // series_idx. For example, with current_idx "0" and series_idx "12", this returns
            // "12集" and leaves current_idx as "12".
            if(TextUtils.isEmpty(current_idx)||current_idx.equals("0")){
                current_idx = series_idx;
            }
            // The isEmpty check also keeps a null series_idx, copied in above, out of the digit
            // test. That null is then returned.
            if (!TextUtils.isEmpty(current_idx)&&TextUtils.isDigitsOnly(current_idx)) {
                if (current_idx.length() < 8) {
                    return current_idx + "集";
                } else if (current_idx.length() == 8) {
                    return current_idx + "期";
                } else {
                    return TimeUtil.formatMonthDay(Long.parseLong(current_idx));
                }
            }
            return current_idx;
        }

        /**
         * Differs from RecommendInfo.getShowEvent_idx. Short values get "集", so "5" gives "5集".
         * Eight digits come back as is, and longer values use formatMonthDay.
         */
        public String getShowEvent_idx() {
            if (series_idx != null && TextUtils.isDigitsOnly(series_idx)) {
                if (series_idx.length() < 8) {
                    return series_idx + "集";
                } else if (series_idx.length() == 8) {
                    return series_idx;
                } else {
                    return TimeUtil.formatMonthDay(Long.parseLong(series_idx));
                }
            }
            return series_idx;
        }

    }
}

/*
 * Holds one page of search results parsed through Gson: the item list plus the total and
 * force_total counts, of which only the list has a getter. Each SearchProgItem mirrors one item's
 * JSON and is read mostly through plain getters. Its one derived value is getShowCurrent_idx,
 * which turns a digit-only episode index into display text.
 */
package com.melsadex.join.homed.entity;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.melsadex.join.homed.format.TimeUtil;

import java.io.Serializable;
import java.util.List;

/**
 * 功能描述:搜索用的节目列表 <br> 
 */
public class SearchListObject extends BaseResponse {

    /**
     * Null when the response lacks "list". getList returns it unchanged.
     */
    @Expose
    @SerializedName("list")
    private List<SearchProgItem> list;
    /**
     * force_total and total are parsed but nothing in this class reads them.
     */
    @Expose
    private int force_total;
    @Expose
    private int total;


    public List<SearchProgItem> getList() {
        return list;
    }

    public static class SearchProgItem implements Serializable {
        @Expose
        private String id;
        @Expose
        private String name;
        @Expose
        private String language;
        /**
         * Mapped from the key "abstract", which cannot be used as a Java field name.
         */
        @Expose
        @SerializedName("abstract")
        private String abstract_Introduction;
        @Expose
        private String country;
        public String is_follow;
        @Expose
        private String desc;
        @Expose
        private String director;
        @Expose
        private int type;
        private String providerid;
        @Expose
        private PosterList poster_list;
        @Expose
        private int score;
        @Expose
        private int series_total;
        @Expose
        private long duration;
        @Expose
        private String actors;
        @Expose
        private String tag;
        @Expose
        private String current_idx;
        @Expose
        private String singer_name;
        @Expose
        private String album_name;
        @Expose
        private String source;
        @Expose
        private long times;
        @Expose
        private String year;
        @Expose
        private int content_type;
        @Expose
        private String series_id;
        @Expose
        private String series_idx;
        /**
         * Parsed into PFinfo, a type distinct from RecommendData.PfInfo.
         */
        @Expose
        @SerializedName("pf_info")
        private List<PFinfo> pf_info;
        @Expose
        private int is_purchased;
        @Expose
        private String release_time;

        @Expose
        private List<String> url;
        @Expose
        private int definition;
        @Expose
        private long degrade_num;
        @Expose
        private String matching_idx;
        @Expose
        private String matching_word;
        @Expose
        private long praise_num;
        /**
         * start_time and end_time are numbers here, while RecommendData.PfInfo keeps its times as
         * strings.
         */
        @Expose
        private long end_time;
        @Expose
        private long start_time;
        @Expose
        private int is_ktv;
        @Expose
        private String composer;
        @Expose
        private String lyricist;
        public String creater_id;
        /**
         * Boxed Long, so it stays null when the key is absent instead of defaulting to 0. Unboxing
         * it then throws NullPointerException.
         */
        public Long follow_num;

        public String born_day;
        public String career;
        public String masterpiece;
        public String title;
        public int status;
        

        public String getCountry() {
            return country;
        }

        public String getDesc() {
            return desc;
        }

        public String getDirector() {
            return director;
        }

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public PosterList getPoster_list() {
            return poster_list;
        }

        public int getType() {
            return type;
        }

        public int getScore() {
            return score;
        }

        public int getSeries_total() {
            return series_total;
        }

        public long getDuration() {
            return duration;
        }

        public String getActors() {
            return actors;
        }

        public String getLanguage() {
            return language;
        }

        public String getSeries_id() {
            return series_id;
        }

        public List<PFinfo> getPf_info() {
            return pf_info;
        }

        public String getSinger_name() {
            return singer_name;
        }

        public String getAlbum_name() {
            return album_name;
        }

        public String getSource() {
            return source;
        }

        public int getContent_type() {
            return content_type;
        }

        public String getYear() {
            return year;
        }

        public String getCurrent_idx() {
            return current_idx;
        }

        // 纯数字：少于8位为集数，8位为期数，更长的按时间格式化
        public String getShowCurrent_idx() {
            // Follows the same rule as RecommendData.RecommendInfo.getShowCurrent_idx. Null or
            // non-digit text is returned as is, "7" gives "7集" and "12345678" gives "12345678期".
            // Longer digit strings go through Long.parseLong, which throws NumberFormatException
            // past long range.
            if (current_idx != null && TextUtils.isDigitsOnly(current_idx)) {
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
         * Text parsed from the JSON key "abstract".
         */
        public String getAbstract_Introduction() {
            return abstract_Introduction;
        }
    }

}

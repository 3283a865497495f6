/*
 * Gson-mapped model of a ranked list response. The JSON list array becomes TopListItem objects,
 * whose snake_case fields take their JSON keys straight from the field names. Each item exposes a
 * few getters plus getShowTimes, which turns the raw times count into display text.
 */
package com.melsadex.join.homed.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * Adds the ranked items to whatever fields BaseResponse already carries, and keeps the item count
 * in total.
 */
public class TopListObject extends BaseResponse {
    @SerializedName("list")
    @Expose
    private List<TopListItem> list;

    @Expose
    private int total;

    public List<TopListItem> getList() {
        return list;
    }

    public class TopListItem implements Serializable {
        @Expose
        private String id;
        @Expose
        private String name;
        @Expose
        private int type;
        @Expose
        private long times;
        @Expose
        private long comment_num;
        @Expose
        private long degrade_num;
        @Expose
        private long praise_num;
        @Expose
        private long popularity;
        @Expose
        private long score_num;
        @Expose
        private long screen_time;
        @Expose
        private long price;
        @Expose
        private long currency;
        @Expose
        private String desc;
        @Expose
        private int is_purchased;
        @Expose
        private String label;
        @Expose
        private String label_name;
        @Expose
        private String source;
        @Expose
        private String source_icon_font;
        @Expose
        private String provider_icon_font;
        @Expose
        private int definition;
        @Expose
        private String current_idx;
        @Expose
        private String series_idx;
        @Expose
        private String series_id;
        @Expose
        private int series_total;
        @Expose
        private int is_free;
        @Expose
        private String providerid;
        @Expose
        private String director;
        @Expose
        private String actors;
        @Expose
        private int content_type;
        @Expose
        private PosterList poster_list;
        @Expose
        private int score;

        public int getContentType() {
            return content_type;
        }

        public int getType() {
            return type;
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

        public String getSeries_id() {
            return series_id;
        }

        /**
         * Returns times as plain digits up to and including 10000. Above that it divides by 10000
         * and formats to two decimals with the 万 suffix, so 123456 becomes "12.35万" while 10000
         * stays "10000".
         */
        public String getShowTimes() {
            String textTimes = times + "";
            if (times > 10000) {
                // String.format uses the default locale, so the decimal separator can change with
                // the device's language settings.
                textTimes = String.format("%.2f", 1.0 * times / 10000.0) + "万";
            }
            return textTimes;
        }
    }
}

/*
 * Holds a page of shared items parsed through Gson. Each item carries program details plus the
 * sharer and the share time. Only the item list has a getter, and total is parsed but unread here.
 * getShowTimes is the one derived value: it turns the play count into display text.
 */
package com.melsadex.join.homed.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class ShareListObject extends BaseResponse {
    @Expose
    @SerializedName("list")
    private List<ShareListItem> list;

    @Expose
    private int total;

    public List<ShareListItem> getList() {
        return list;
    }

    /**
     * One shared item. Fields without a getter are still filled by Gson, but nothing in this class
     * reads them.
     */
    public class ShareListItem implements Serializable {

        @Expose
        private int type;
        @Expose
        private String id;
        @Expose
        private String name;
        @Expose
        private String languages;
        @Expose
        private String country;
        @Expose
        @SerializedName("abstract")
        private String abstract_Introduction;
        @Expose
        private String actors;
        @Expose
        private String director;
        @Expose
        private String series_id;
        @Expose
        private int score;
        @Expose
        private int popularity;
        @Expose
        private String desc;
        @Expose
        private String series_idx;
        @Expose
        private int definition;
        @Expose
        private String provider_id;
        @Expose
        private long score_num;
        @Expose
        private long praise_num;
        @Expose
        private long comment_num;
        @Expose
        private long duration;
        @Expose
        private String current_idx;
        @Expose
        private String share_info;
        @Expose
        private PosterList poster_list;
        @Expose
        private int series_total;
        /**
         * is_free is an int here but a String in RecommendData.RecommendInfo.
         */
        @Expose
        private int is_free;
        @Expose
        private String reason;
        @Expose
        private long times;
        @Expose
        private long degrade_num;
        /**
         * getShare_time returns this value raw, with no unit conversion or formatting.
         */
        @Expose
        private long share_time;
        @Expose
        private String share_id;//	string	分享ID
        @Expose
        private String sharer_id;
        @Expose
        private String sharer_name;//	string	分享者名字
        @Expose
        @SerializedName("url")
        private List<String> url;
        @Expose
        private int is_favorite;//是否已收藏
        @Expose
        private String icon_url;

        public long getShare_time() {
            return share_time;
        }

        public String getShare_id() {
            return share_id;
        }

        public String getSharer_name() {
            return sharer_name;
        }

        public String getReason() {
            return reason;
        }

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public long getTimes() {
            return times;
        }

        public PosterList getPoster_list() {
            return poster_list;
        }

        public String getProvider_id() {
            return provider_id;
        }

        public String getDesc() {
            return desc;
        }

        public String getShowTimes() {
            // Same display rule as RecommendInfo.getShowTimes but on a long. For example, 25000
            // gives "2.50万" and 10000 stays "10000". The decimal mark follows the default locale.
            String str = times + "";
            if (times > 10000) {
                return String.format("%.2f", (times * 1.0 / 10000)) + "万";
            }
            return str;
        }
    }
}

/*
 * Maps a list answer through Gson: a page of items, a total, and the ids the server could not
 * resolve. Each item carries programme, channel or live-room fields and offers display helpers
 * built only from its own fields: a lookback-corner flag, the top label id, episode or period text
 * from current_idx and series_idx, and a play count shortened to 万 units. The setters let callers
 * overwrite id, name, source, tag, hidden, purchased and link type after parsing.
 */
package com.melsadex.join.homed.entity;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.melsadex.join.homed.format.TimeUtil;

import java.io.Serializable;
import java.util.List;

/**
 * Gson model of a programme list answer (homed/program/get_list and the other "list" answers of
 * VOD, channel, news and live-room entries).
 */
public class ProgramListObject extends BaseResponse {

    /**
     * Gson fills this with an ArrayList, which some callers rely on when they cast it. The
     * favourite channels (favorite/get_list) come under "favorite_list".
     */
    @Expose
    @SerializedName(value = "list", alternate = {"favorite_list"})
    private List<ProgramListItem> list;
    @Expose
    private int total;
    /**
     * Ids the server could not resolve. They count toward a page, so only the size is read.
     */
    @Expose
    @SerializedName("error_id_list")
    public List<String> errorIdList;

    /**
     * Returns the Gson-filled list as it is, and null when the answer carried neither "list" nor
     * "favorite_list".
     */
    public List<ProgramListItem> getList() {
        return list;
    }

    /**
     * One programme, channel or live-room entry. Same JSON fields as RecommendData.RecommendInfo.
     */
    public static class ProgramListItem implements Serializable {
        @Expose
        private String id;
        @Expose
        private String name;
        @Expose
        private String source;
        @Expose
        @SerializedName("abstract")
        private String abstract_Introduction;
        @Expose
        private String desc;
        @Expose
        private String tag;
        @Expose
        private int type;
        /**
         * An int here, while FavoriteListItem keeps its play count as text; getShowTimes relies on
         * it being numeric.
         */
        @Expose
        private int times;
        @Expose
        private PosterList poster_list;
        @Expose
        private int score;
        @Expose
        private int series_total;
        @Expose
        private int is_purchased;
        @Expose
        private int is_favorite;
        @Expose
        private int is_hide;
        /**
         * Gson leaves this at 0 when the answer omits it, so 0 can mean either unknown or empty.
         */
        @Expose
        private long duration;
        @Expose
        private long comment_num;
        @Expose
        private int content_type;
        @Expose
        private String series_id;
        @Expose
        private String subtitle;
        @Expose
        private String series_idx;
        @Expose
        private String current_idx;
        @Expose
        @SerializedName("pf_info")
        private List<PFinfo> pf_info;
        @Expose
        private String release_time;
        @Expose
        @SerializedName("label_list")
        private List<LabelListItem> label_list;
        @Expose
        private int link_type;
        @Expose
        private String providerid;
        @Expose
        public String creater_id;
        @Expose
        public int status;
        @Expose
        public long online_num;
        @Expose
        public int is_effective;

        /**
         * True only for a providerid of exactly "playback"; null or empty gives false, because
         * equals is reached only after the isEmpty test.
         */
        public boolean isAddLookbackCorner() {
            return !TextUtils.isEmpty(providerid) && providerid.equals("playback");
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getType() {
            return type;
        }

        public String getSubtitle() {
            return subtitle;
        }

        public String getSeries_id() {
            return series_id;
        }

        public String getAbstract_Introduction() {
            return abstract_Introduction;
        }

        public String getDesc() {
            return desc;
        }

        public String getSource() {
            return source;
        }

        public void setSource(String source) {
            this.source = source;
        }

        public String getTag() {
            return tag;
        }

        public void setTag(String tag) {
            this.tag = tag;
        }

        /**
         * The id of the top-level label of the first entry in label_list, as FavoriteListFragment
         * reads it; "" when there is none.
         */
        public String getTopLabel() {
            // Each link of the chain is null-checked, so a null list, an empty list, a null first
            // entry or an entry without a toplabel all end in "". Only index 0 is looked at, and
            // later entries are ignored.
            if (label_list != null && label_list.size() > 0 && label_list.get(0) != null
                    && label_list.get(0).getToplabel() != null) {
                String labelId = label_list.get(0).getToplabel().getId();
                // A toplabel that is present but has a null id also yields "", so callers never
                // get null from this method.
                return labelId == null ? "" : labelId;
            }
            return "";
        }

        public PosterList getPoster_list() {
            return poster_list;
        }

        public List<PFinfo> getPf_info() {
            return pf_info;
        }

        public int getIs_hide() {
            return is_hide;
        }

        public void setIs_hide(int is_hide) {
            this.is_hide = is_hide;
        }

        public int getIs_favorite() {
            return is_favorite;
        }

        public int getIs_purchased() {
            return is_purchased;
        }

        public void setIs_purchased(int is_purchased) {
            this.is_purchased = is_purchased;
        }

        public int getLink_type() {
            return link_type;
        }

        public void setLink_type(int link_type) {
            this.link_type = link_type;
        }

        public int getContent_type() {
            return content_type;
        }

        public int getScore() {
            return score;
        }

        /** In seconds. */
        public long getDuration() {
            return duration;
        }

        public int getSeries_total() {
            return series_total;
        }

        public String getCurrent_idx() {
            return current_idx;
        }

        // 纯数字：少于8位为集数，8位为期数，更长的按时间格式化
        public String getShowCurrent_idx() {
            // Only digit strings are rewritten; anything else, including null, comes back
            // unchanged from the last line.
            if (current_idx != null && TextUtils.isDigitsOnly(current_idx)) {
                // Length picks the form: "5" becomes "5集", "20240105" becomes "20240105期", and
                // anything longer is parsed as a long and handed to TimeUtil.formatMonthDay.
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

        public String getShowEvent_idx() {
            // Uses the same length rule as EventIdx.show, applied to series_idx: fewer than 8
            // digits is returned as it is, and longer digit strings go to TimeUtil.formatDate.
            if (series_idx != null && TextUtils.isDigitsOnly(series_idx)) {
                if (series_idx.length() < 8) {
                    return series_idx;
                } else if (series_idx.length() == 8) {
                    // Splits the eight digits as year 0–4, month 4–6 and day 6–8, so "20231231"
                    // becomes "2023-12-31".
                    return series_idx.substring(0, 4) + "-" + series_idx.substring(4, 6) + "-" + series_idx.substring(6);
                } else {
                    return TimeUtil.formatDate(Long.parseLong(series_idx));
                }
            }
            return series_idx;
        }

        public int getTimes() {
            return times;
        }

        // 超过一万的播放次数以"万"为单位显示
        public String getShowTimes() {
            // The test is strictly greater than, so exactly 10000 still shows "10000". A count of
            // 123456 gives 12.3456, which is formatted to two decimals as "12.35万".
            if (times > 10000) {
                return String.format("%.2f", (times * 1.0 / 10000)) + "万";
            }
            return times + "";
        }

        public long getComment_num() {
            return comment_num;
        }

        public String getRelease_time() {
            return release_time;
        }
    }
}

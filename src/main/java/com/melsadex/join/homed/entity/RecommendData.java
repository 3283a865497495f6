/*
 * Maps a recommendation response, read through Gson annotations, into groups of RecommendInfo
 * items and turns raw item fields into display text. getListByIndex picks one group by position
 * and, for groups with certain labels, filters its items by type. The item getters format episode
 * indexes and play counts for display. Apart from the few setters, nothing here changes the parsed
 * objects.
 */
package com.melsadex.join.homed.entity;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.melsadex.join.homed.format.TimeUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class RecommendData extends BaseResponse {

    /**
     * Groups in server order. This is null when the response has no recommend_list. getListByIndex
     * checks for that, while getRecommendList hands the list out as is.
     */
    @Expose
    @SerializedName("recommend_list")
    private List<RecommendInfoParrent> recommendList;
    public List<RecommendData.RecommendInfoParrent> getRecommendList() {
        return recommendList;
    }

    // 标签以 "103" 结尾的分组只保留 type == 4 的条目
    public List<RecommendInfo> getListByIndex(int index) {
        // A new list serves as both the empty result and the filtered result, so neither of them
        // aliases the parsed data.
        List<RecommendInfo> infoList = new ArrayList<>();
        // The index must lie in 0..size-1. With three groups, index 3 or -1 skips to the empty
        // result at the end instead of throwing.
        if (recommendList != null && index < recommendList.size() && index >= 0) {
            RecommendInfoParrent parent = recommendList.get(index);
            // isEmpty guards endsWith against a null label. For example, "abc103" is filtered but
            // "1030" is not.
            if (!TextUtils.isEmpty(parent.getLabel()) && parent.getLabel().endsWith("103")) {
                // This branch iterates the group's list directly. A group without "list" gives
                // the empty result.
                if (parent.getRecommendInfoList() == null) {
                    return infoList;
                }
                // Keeps server order. For example, items of type 4, 2, 4 yield the first and
                // third.
                for (RecommendInfo info : parent.getRecommendInfoList()) {
                    if (info.getType() == 4) {
                        infoList.add(info);
                    }
                }
                return infoList;
            }
            // Other labels get the group's stored list itself, not a copy. It is null when the
            // group had no "list" key, unlike the empty list that the other paths return.
            return parent.getRecommendInfoList();
        }
        return infoList;
    }

    /**
     * One group, holding a name, a label and its items under the JSON key "list". Only the label
     * and the items have getters.
     */
    public class RecommendInfoParrent implements Serializable {
        @Expose
        private String name;
        @Expose
        private String label;
        @Expose
        @SerializedName("list")
        private List<RecommendInfo> recommendInfoList;
        public String getLabel() {
            return label;
        }
        public List<RecommendInfo> getRecommendInfoList() {
            return recommendInfoList;
        }

    }

    /**
     * One recommended item whose fields mirror JSON keys. Fields absent from the JSON keep Java
     * defaults: 0 for numbers, null for references.
     */
    public static class RecommendInfo extends TagResponse implements Serializable {
        @Expose
        private String id;
        @Expose
        private String name;
        @Expose
        private String source;
        /**
         * "abstract" is a Java keyword, so the field has another name and the annotation maps the
         * key to it.
         */
        @Expose
        @SerializedName("abstract")
        private String abstract_Introduction;
        @Expose
        private String desc;
        @Expose
        private String tag;
        @Expose
        private int type;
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
        private long duration;
        @Expose
        private long degrade_num;
        @Expose
        private long comment_num;
        @Expose
        private int praise_num;
        @Expose
        private int content_type;
        @Expose
        private String series_id;
        @Expose
        private String series_idx;
        @Expose
        private String current_idx;
        @Expose
        private long currency;
        @Expose
        private String is_free;

        @Expose
        private int definition;

        @Expose
        private int channel_num;
        @Expose
        private long price;
        @Expose
        @SerializedName("pf_info")
        private List<PfInfo> pfInfoList;
        @Expose
        private String release_time;
        @Expose
        @SerializedName("label_list")
        private List<LabelListItem> label_list;
        @Expose
        private int link_type;
        private String providerid;
        @Expose
        public String singer_name;
        @Expose
        private List<String> url;
        public int display_type;
        public String creater_id;
        public int status;
        public long online_num;

        /**
         * True only when providerid is exactly "playback". Null or empty gives false.
         */
        public boolean isAddLookbackCorner() {
            return !TextUtils.isEmpty(providerid) && providerid.equals("playback");
        }

        public int getLink_type() {
            return link_type;
        }

        public void setLink_type(int link_type) {
            this.link_type = link_type;
        }

        public String getTag() {
            return tag;
        }

        public void setTag(String tag) {
            this.tag = tag;
        }

        public long getDuration() {
            return duration;
        }

        // 纯数字：少于8位为集数，8位为期数，更长的按时间格式化
        public String getShowCurrent_idx() {
            // Null and any string with a non-digit are returned unchanged. For example, "12" gives
            // "12集" and "12345678" gives "12345678期". Nine or more digits go to
            // TimeUtil.formatMonthDay, where Long.parseLong throws NumberFormatException past long
            // range.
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
         * Same digit test on series_idx, but short values come back bare. An eight-digit value is
         * split 4-2-2 with dashes, so "12345678" gives "1234-56-78". Longer values go to
         * TimeUtil.formatDate.
         */
        public String getShowEvent_idx() {
            if (series_idx != null && TextUtils.isDigitsOnly(series_idx)) {
                if (series_idx.length() < 8) {
                    return series_idx;
                } else if (series_idx.length() == 8) {
                    return series_idx.substring(0,4) + "-" + series_idx.substring(4,6) + "-" + series_idx.substring(6);
                } else {
                    return TimeUtil.formatDate(Long.parseLong(series_idx));
                }
            }
            return series_idx;
        }

        public String getSeries_idx() {
            return series_idx;
        }

        public String getSeries_id() {
            return series_id;
        }

        public String getDesc() {
            return desc;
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

        public List<PfInfo> getPfInfoList() {
            return pfInfoList;
        }

        public PosterList getPoster_list() {
            return poster_list;
        }

        public int getScore() {
            return score;
        }

        /**
         * Counts above 10000 are shown in units of 万 with two decimals: 123456 gives "12.35万",
         * while 10000 itself stays "10000". times * 1.0 forces floating division, because in int
         * arithmetic 123456 / 10000 is 12. String.format uses the default locale, so the decimal
         * mark can vary.
         */
        public String getShowTimes() {
            String str = times + "";
            if (times > 10000) {
                return String.format("%.2f", (times * 1.0 / 10000)) + "万";
            }
            return str;
        }

        public int getTimes() {
            return times;
        }

        public int getType() {
            return type;
        }

        public int getIs_purchased() {
            return is_purchased;
        }

        public String getRelease_time() {
            return release_time;
        }

        public String getSource() {
            return source;
        }

        public void setSource(String source) {
            this.source = source;
        }

        public int getSeries_total() {
            return series_total;
        }

        public long getComment_num() {
            return comment_num;
        }

        public String getCurrent_idx() {
            return current_idx;
        }
    }

    /**
     * Entry of an item's pf_info list. Its start and end times are kept as the strings received.
     */
    public class PfInfo implements Serializable {
        @Expose
        private String id;
        @Expose
        private String name;
        @Expose
        private String start_time;
        @Expose
        private String end_time;

        public String getEnd_time() {
            return end_time;
        }

        public String getName() {
            return name;
        }

        public String getStart_time() {
            return start_time;
        }
    }
}

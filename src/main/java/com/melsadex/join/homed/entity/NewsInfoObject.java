/*
 * Wraps one news article's detail under the info key and turns its counters and image map into
 * display values. The praise and degrade counts are rendered in units of 万 from 10000 up. Image
 * URLs come from news_img_list, whose dir entry is a base path rewritten through
 * UrlUtil.replaceDomainAndPort with AppConfig.replacementHost, and whose other keys are sizes
 * naming one file or several joined by |. getNewsImgBySize gives the first file for a size as one
 * URL, and getNewsPosterListBySize gives every file.
 */
package com.melsadex.join.homed.entity;

import android.util.Log;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.util.UrlUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewsInfoObject extends BaseResponse {
    @Expose
    private NewsInfo info;

    public NewsInfo getInfo() {
          return info;
     }


    public class NewsInfo implements Serializable {
        @Expose
        private int degrade_num;

        /**
         * Counts below 10000 are shown as plain integers. From 10000 up, the double division gives
         * for example 12345 → "1.2345万" and 20000 → "2.0万", with no rounding.
         */
        public String getShowPraise_num() {
            String praiseText = praise_num + "";
            if (praise_num >= 10000) {
                praiseText = 1.00 * praise_num / 10000 + "万";
            }
            return praiseText;
        }

        /**
         * Same rule as getShowPraise_num, applied to degrade_num.
         */
        public String getShowDegrade_num() {
            String degradeText = degrade_num + "";
            if (degrade_num >= 10000) {
                degradeText = 1.00 * degrade_num / 10000 + "万";
            }
            return degradeText;
        }

        @Expose
        private int is_favorite;
        @Expose
        private long news_id;
        /**
         * Keys are size names plus dir. Values are file names relative to dir, with | between
         * multiple files.
         */
        @Expose
        @SerializedName("news_img_list")
        public HashMap<String, String> news_img_list;
        @Expose
        private String source;
        @Expose
        private String source_icon_font;
        @Expose
        private String provider_icon_font;
        @Expose
        private String providerid;
        @Expose
        @Deprecated
        private String release_time;
        @Expose
        private int content_type;
        @Expose
        private List<String> keywords;
        @Expose
        private String title;
        @Expose
        private int score;
        @Expose
        private int my_score;
        @Expose
        private int my_score_record;
        @Expose
        private int score_num;
        @Expose
        private String content;

        @Expose
        private int times;

        @Expose
        private int type;
        @Expose
        private int comment_num;
        @Expose
        private int praise_num;
        @Expose
        private int my_praise_record;
        @Expose
        private List<Integer> column;

        public String getContent() {
            return content;
        }

        public String getRelease_time() {
            return release_time;
        }

        public String getTitle() {
            return title;
        }

        public int getType() {
            return type;
        }

        public int getMy_praise_record() {
            return my_praise_record;
        }

        public void setMy_praise_record(int my_praise_record) {
            this.my_praise_record = my_praise_record;
        }

        public String getSource() {
            return source;
        }

        public int getTimes() {
            return times;
        }

        // 根据尺寸获取图片地址
        public String getNewsImgBySize(String size) {
            // Returns an empty string when the map is null or empty, lacks dir, or lacks the
            // requested size, so callers test for empty rather than null.
            String url = "";
            if (news_img_list != null && news_img_list.size() > 0 && news_img_list.containsKey("dir")) {

                if (news_img_list.containsKey(size)) {
                    String imgName = news_img_list.get(size);
                    // The "dir" value has its domain and port replaced using
                    // AppConfig.replacementHost before the file name is appended.
                    url = UrlUtil.replaceDomainAndPort(AppConfig.replacementHost, news_img_list.get("dir"));

                    //如果一个尺寸对应多张图片 取第一张
                    if (imgName.contains("|")) {
                        // split takes a regex, so | is escaped. For "a.jpg|b.jpg" the result is
                        // the rewritten dir plus "a.jpg".
                        String[] imgs = imgName.split("\\|");
                        url += imgs[0];
                    } else {
                        url += imgName;
                    }
                }
            }
            return url;
        }

        //根据尺寸获取图片集合
        public List<String> getNewsPosterListBySize(String size) {
            // At most one entry can match, since map keys are unique. The list stays empty when
            // dir or the size key is missing.
            List<String> posterList = new ArrayList<>();
            if (news_img_list != null && news_img_list.size() > 0 && news_img_list.containsKey("dir")) {
                String url = UrlUtil.replaceDomainAndPort(AppConfig.replacementHost, news_img_list.get("dir"));
                for (Map.Entry<String, String> entry : news_img_list.entrySet()) {
                    if (entry.getKey().equals(size)) {
                        String postsize = entry.getValue();

                        Log.i("newsinfo = ", "postsize = " + postsize);

                        // A value such as "a.jpg|b.jpg" yields two URLs, dir+"a.jpg" and
                        // dir+"b.jpg", in their listed order.
                        if (postsize.contains("|")) {
                            String[] posters = postsize.split("\\|");
                            Log.i("newsinfo = ", "true, " + posters.length);
                            for (int i = 0; i < posters.length; i++) {
                                posterList.add(url + posters[i]);
                            }
                        } else {
                            posterList.add(url + postsize);
                        }
                    }
                }
            }
            return posterList;
        }
    }

}

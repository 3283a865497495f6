/*
 * Holds one music track's details as parsed by Gson from a response, adding song fields to what
 * BaseResponse carries. Fields are filled by deserialization and read back through getters. Only
 * programid has a setter, so a caller can stamp an id onto a parsed object. Each attribute_info
 * entry describes one playable version of the track, with its quality, url, size and format.
 */
package com.melsadex.join.homed.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * 音乐详情对象
 */

public class MusicDetail extends BaseResponse {
    private String programid;
    private String play_token;
    /**
     * abstract is a Java keyword, so the JSON key abstract is mapped onto abstract_Introduction.
     */
    @SerializedName("abstract")
    @Expose
    private String abstract_Introduction;
    @Expose
    private String album_name;
    @Expose
    private String composer;
    @Expose
    private int duration;
    /**
     * The JSON key is spelled is_favourite, while the field and its getter use is_favorite.
     */
    @Expose
    @SerializedName("is_favourite")
    private int is_favorite;
    @Expose
    private int is_ktv;
    @Expose
    private String language;
    @Expose
    private String label;
    @Expose
    private String label_name;
    @Expose
    private String lyricist;
    @Expose
    private String music_name;
    @Expose
    private String tag;
    @Expose
    private String singer_name;
    @Expose
    private int score;
    @Expose
    private String score_num;
    @Expose
    private String praise_num;
    @Expose
    private String lyric_url;
    @Expose
    private String degrade_num;
    @Expose
    private long times;

    @Expose
    private PosterList poster_list;
    @Expose
    private int my_score;
    private int is_purchased;
    @Expose
    private List<attributeinfo> attribute_info;

    public String getProgramid() {
        return programid;
    }

    public void setProgramid(String programid) {
        this.programid = programid;
    }

    public String getPlay_token() {
        return play_token;
    }

    public String getMusic_name() {
        return music_name;
    }


    public String getSinger_name() {
        return singer_name;
    }

    public String getAlbum_name() {
        return album_name;
    }

    public int getDuration() {
        return duration;
    }

    /**
     * Non-static inner class, so each instance belongs to an enclosing MusicDetail; only quality
     * and url have getters.
     */
    public class attributeinfo implements Serializable {
        @Expose
        private String quality;
        @Expose
        private String url;
        @Expose
        private long size;
        @Expose
        private String format;

        public String getQuality() {
            return quality;
        }

        public String getUrl() {
            return url;
        }


    }

    public List<attributeinfo> getAttribute_info() {
        return attribute_info;
    }

    public int getIs_favorite() {
        return is_favorite;
    }

    public String getLyric_url() {
        return lyric_url;
    }

    public PosterList getPoster_list() {
        return poster_list;
    }


}

/*
 * Gson model of a music list response: request_id and total sit beside the list array, which lands
 * in musicList as MusicListItem objects. Every field is public and read directly, with no
 * accessors.
 */
package com.melsadex.join.homed.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class MusicListObject extends BaseResponse{

    public String request_id;
    public Integer total;

    @SerializedName("list")
    @Expose
    public List<MusicListItem> musicList;

    public class MusicListItem implements Serializable{
        public Integer degrade_num;
        public String lyricist;
        public String label_name;

        @SerializedName("poster_list")
        @Expose
        public  PosterList posterList;

        public String singer_id;
        public String music_id;
        public String label;
        public String composer;
        /**
         * Kept as a raw List<Object>, unlike the typed list in MusicDetail, so Gson fills it with
         * its generic map and list values.
         */
        @SerializedName("attribute_info")
        @Expose
        public List<Object> attributeInfoList;
        public String album_name;
        public String is_hide;
        public String score;
        public String lyric_url;
        public Integer score_num;
        public Integer praise_num;
        public Integer times;
        public Integer comment_num;
        @SerializedName("abstract")
        @Expose
        public String abstracts;
        public String music_name;
        public String desc;
        public String tag;
        public String is_ktv;
        public String singer_name;

    }
}

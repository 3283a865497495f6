package com.melsadex.mobile.music.data;

import com.google.gson.annotations.SerializedName;
import com.melsadex.join.homed.entity.BaseResponse;
import com.melsadex.join.homed.entity.PosterList;

/**
 * The reply of media/singer/get_info: the singer's name, profile text and pictures (the poster list,
 * whose singer_icon is the singer's picture).
 */
public class SingerInfo extends BaseResponse {
    @SerializedName("singer_name")
    private String singerName;
    @SerializedName("abstract")
    private String introduction;
    @SerializedName("poster_list")
    private PosterList info;

    public String getSingerName() {
        return singerName;
    }

    public String getIntroduction() {
        return introduction;
    }

    public PosterList getInfo() {
        return info;
    }
}

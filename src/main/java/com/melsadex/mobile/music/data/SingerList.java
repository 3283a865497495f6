/*
 * Gson model of a singer-list reply: singer_list entries that each carry an id and a name, on top
 * of the BaseResponse fields.
 */
package com.melsadex.mobile.music.data;

import com.google.gson.annotations.SerializedName;
import com.melsadex.join.homed.entity.BaseResponse;

import java.io.Serializable;
import java.util.List;

/**
 * The reply of media/singer/get_list: one page of singers.
 */
public class SingerList extends BaseResponse {
    /**
     * Null when the reply has no singer_list key.
     */
    @SerializedName("singer_list")
    private List<SingerListObj> singerList;

    public List<SingerListObj> getSingerList() {
        return singerList;
    }

    /**
     * Serializable, so a whole entry can be put into an Intent or Bundle.
     */
    public static class SingerListObj implements Serializable {
        @SerializedName("singer_id")
        private String singerId;
        @SerializedName("singer_name")
        private String singerName;

        public String getSingerId() {
            return singerId;
        }

        public String getSingerName() {
            return singerName;
        }
    }
}

/*
 * Maps a series answer through Gson: its name, its provider, the episode list and a series-level
 * poster map keyed by video id. getPostUrl looks one episode up in that map. Each episode also
 * carries its own poster map and formats its series_idx through EventIdx, for lists and for the
 * player title. last_viewed_time is the only episode field callers can change after parsing.
 */
package com.melsadex.join.homed.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * Gson model of a series: its name, provider, episodes ("video_list") and a poster map keyed by
 * video id ("video_poster_list").
 */
public class SeriesInfoListObject extends BaseResponse {
    @Expose
    private String series_name;
    @Expose
    private String providerid;
    @Expose
    @SerializedName("video_list")
    private List<SeriesInfoListItem> video_list;
    @Expose
    @SerializedName("video_poster_list")
    private PosterList video_poster_list;

    public List<SeriesInfoListItem> getVideo_list() {
        return video_list;
    }

    public String getSeries_name() {
        return series_name;
    }

    public String getProviderid() {
        return providerid;
    }

    public PosterList getVideo_poster_list() {
        return video_poster_list;
    }

    /** The poster of one episode, from video_poster_list; "" when there is none. */
    public String getPostUrl(String videoId) {
        // Only a missing map is guarded here. A null videoId or an unknown key is handled inside
        // PosterList, whose urlOf returns "".
        return video_poster_list == null ? "" : video_poster_list.getPostUrl(videoId);
    }

    /**
     * One episode of the series.
     */
    public static class SeriesInfoListItem implements Serializable {
        @Expose
        private String video_id;
        @Expose
        private String video_name;
        @Expose
        private String video_desc;
        @Expose
        private String series_idx;
        @Expose
        private int last_viewed_time;
        /**
         * The episode's own poster map, kept apart from the outer series-level map that uses the
         * same JSON name.
         */
        @Expose
        @SerializedName("video_poster_list")
        private PosterList video_poster_list;

        public String getVideo_id() {
            return video_id;
        }

        public String getVideo_name() {
            return video_name;
        }

        public String getVideo_desc() {
            return video_desc;
        }

        public String getSeries_idx() {
            return series_idx;
        }

        /**
         * Delegates to EventIdx.show: "7" stays "7", and "20230415" becomes "2023-04-15".
         */
        public String getShowEvent_idx() {
            return EventIdx.show(series_idx);
        }

        /**
         * Delegates to EventIdx.playShow: "7" becomes "第7集", while an 8-digit period or a longer
         * value falls through to the plain show form.
         */
        public String getPlayShowEvent_idx() {
            return EventIdx.playShow(series_idx);
        }

        public int getLast_viewed_time() {
            return last_viewed_time;
        }

        /**
         * Lets callers store a newer resume point on the parsed episode without fetching the
         * series again.
         */
        public void setLast_viewed_time(int last_viewed_time) {
            this.last_viewed_time = last_viewed_time;
        }

        public PosterList getVideo_poster_list() {
            return video_poster_list;
        }
    }
}

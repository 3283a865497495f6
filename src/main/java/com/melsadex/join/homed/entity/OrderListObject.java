/*
 * Gson model of a list of programme events: event_list becomes OrderInfoList. Each OrderInfo gives
 * the channel id and name, the event id and name, start and end times, and a poster list. Only
 * some fields have getters, and the event name and id also have setters.
 */
package com.melsadex.join.homed.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class OrderListObject extends BaseResponse {
    /**
     * The JSON array event_list is read into OrderInfoList. total is kept but has no getter.
     */
    @Expose
    @SerializedName("event_list")
    private List<OrderInfo> OrderInfoList;

    @Expose
    private int total;

    public List<OrderInfo> getOrderInfoList() {
        return OrderInfoList;
    }

    /**
     * Static nested class, so instances need no enclosing OrderListObject and Gson can create them
     * directly.
     */
    public static class OrderInfo implements Serializable {
        @Expose
        private String chnl_id;
        @Expose
        private String chnl_name;
        @Expose
        private String event_name;
        @Expose
        private String event_id;
        @Expose
        private long start_time;
        @Expose
        private long end_time;
        /**
         * The field shares its name with its type PosterList. In expressions inside OrderInfo the
         * name resolves to the field.
         */
        @Expose
        @SerializedName("poster_list")
        private PosterList PosterList;

        public String getChnl_id() {
            return chnl_id;
        }

        public String getChnl_name() {
            return chnl_name;
        }

        public String getEvent_name() {
            return event_name;
        }

        public void setEvent_name(String event_name) {
            this.event_name = event_name;
        }

        public String getEvent_id() {
            return event_id;
        }

        public void setEvent_id(String event_id) {
            this.event_id = event_id;
        }

        public long getStart_time() {
            return start_time;
        }
    }
}

package com.melsadex.join.homed.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class RespDevList extends BaseResponse {

    public static class Device implements Serializable {
        @Expose
        public String device_type;
        @Expose
        public String user_name;
        @Expose
        public int user_id;
        @Expose
        public String device_id;

        @Override
        public boolean equals(Object obj) {
            // Compares against the user id as text, not against another Device. Apart from the
            // same instance, it is true only when device_type is "3" and obj equals, for example,
            // "42" for user_id 42. It returns false if device_type or obj is null.
            return this == obj || ("3".equals(device_type) && ("" + user_id).equals(obj));
        }

        public int getUser_id() {
            return user_id;
        }

        public String getDevice_id() {
            return device_id;
        }

        public String getDevice_type() {
            return device_type;
        }

        @Override
        public String toString() {
            return "Device{" +
                    "user_id=" + user_id +
                    ", user_name='" + user_name + '\'' +
                    ", device_id=" + device_id +
                    ", device_type='" + device_type + '\'' +
                    '}';
        }
    }

    @Expose
    @SerializedName("list")
    private List<Device> list;

    public List<Device> getList() {
        return list;
    }
}

/*
 * Holds one programme slot parsed by Gson: its id, name, and start and end times as longs. Each
 * @SerializedName repeats the field name, so JSON keys match fields one to one; only name and the
 * two times have getters.
 */
package com.melsadex.join.homed.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PFinfo implements Serializable {

    @SerializedName("end_time")
    @Expose
    private long end_time;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("start_time")
    @Expose
    private long start_time;
    @SerializedName("id")
    @Expose
    private String id;


    public long getEnd_time() {
        return end_time;
    }

    public String getName() {
        return name;
    }

    public long getStart_time() {
        return start_time;
    }

}

/*
 * Gson model of one package's detail: name, type, description, renewal and binding flags, the
 * durations it offers, the programmes it includes and its price options. Callers read name, type,
 * prices and the two durations. programs, desc and the flags have no getters. Each ProgramInfo
 * names one included programme by id, type and name, and it has setters for all three.
 */
package com.melsadex.join.homed.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PackageDetailObject extends BaseResponse {
    @Expose
    private String name;
    @Expose
    @SerializedName("available_duration")
    private AvailableDuration available_duration;
    @Expose
    @SerializedName("usable_duration")
    private UsableDuration usable_duration;
    @Expose
    private int type;
    @Expose
    private String desc;   //描述信息
    @Expose
    private int renewable;
    @Expose
    private int binding_restrict;
    @Expose
    private int auto_renew;
    @Expose
    @SerializedName("programs")
    private List<ProgramInfo> programs;
    /**
     * Declared as ArrayList rather than List, so Gson builds an ArrayList. getPrice returns that
     * same list instance, not a copy.
     */
    @Expose
    @SerializedName("price")
    private ArrayList<Price> price;


    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    public ArrayList<Price> getPrice() {
        return price;
    }

    public UsableDuration getUsable_duration() {
        return usable_duration;
    }

    public AvailableDuration getAvailable_duration() {
        return available_duration;
    }

    public static class ProgramInfo implements Serializable {
        @Expose
        private int id;
        @Expose
        private int type;
        @Expose
        private String name;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
}

package com.melsadex.join.homed.entity;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * Gson model of the "icon_url" object: avatar URLs by size. Only icon_140 is read.
 */
public class IconUrl implements Serializable {
    @Expose
    private String icon_140;

    public String getIcon_140() {
        return icon_140;
    }
}

/*
 * Deprecated serializable holder for an app entry's name, image id and in-development flag, all
 * set by the constructor.
 */
package com.melsadex.join.homed.mobile.bean;

import java.io.Serializable;

/**
 * 应用model entity
 */
@Deprecated
public class AppModel implements Serializable {

    public String name;

    public int imgid;

    public boolean isDeveloping;

    public AppModel(String name, int imgid, boolean isDeveloping) {
        this.name = name;
        this.imgid = imgid;
        this.isDeveloping = isDeveloping;
    }

}

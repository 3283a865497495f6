package com.melsadex.alarm.bean;

/**
 * One news column of the user screen's news row; id is the column's numeric type id as text.
 */
public class NewsTypeItem {
    public String id;
    public String name;

    public NewsTypeItem(String id, String name) {
        this.id = id;
        this.name = name;
    }
}

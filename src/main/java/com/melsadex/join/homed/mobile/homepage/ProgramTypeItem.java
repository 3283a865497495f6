/*
 * Holds one category entry for the entry row: its id, display name and label position, plus at
 * most one icon source, a local drawable id or an icon URL, depending on the constructor used.
 */
package com.melsadex.join.homed.mobile.homepage;

/**
 *   推荐频道 一级分类
 */

public class ProgramTypeItem {
    //类别ID
    public int id;
    //类别名字
    public String name;
    //对应配置参数
    public int labelPosition;
    public String iconUrl;
    public int iconResId;

    /**
     * Leaves both icon fields at their defaults.
     */
    public ProgramTypeItem(int id, String name, int labelPosition) {
        this.id = id;
        this.name = name;
        this.labelPosition = labelPosition;
    }

    public ProgramTypeItem(int id, String name, int labelPosition, int iconResId) {
        this.id = id;
        this.name = name;
        this.labelPosition = labelPosition;
        this.iconResId = iconResId;
    }

    public ProgramTypeItem(int id, String name, int labelPosition, String iconUrl) {
        this.id = id;
        this.name = name;
        this.labelPosition = labelPosition;
        this.iconUrl = iconUrl;
    }
}

/*
 * Filter option with a display name, an "all" flag, a selected flag, a params string, a level type
 * and optional child categories.
 */
package com.melsadex.join.homed.mobile.bean;

import com.melsadex.join.homed.entity.TypeListObject;

import java.util.List;

public class FilterBean {

    public String name;
    public boolean all;
    public boolean select;
    public String params;
    public int type;  //1:大类，2:小类，3:标签
    public List<TypeListObject.TypeChildren> nextLevelTypes; //子分类

    public FilterBean(){

    }

    public FilterBean(String name, boolean all, boolean select, String params, int type) {
        this.name = name;
        this.all = all;
        this.select = select;
        this.params = params;
        this.type = type;
    }

    /**
     * Leaves out nextLevelTypes, so child categories never appear in the text.
     */
    @Override
    public String toString() {
        return "FilterBean{" +
                "name='" + name + '\'' +
                ", all=" + all +
                ", select=" + select +
                ", params='" + params + '\'' +
                ", type=" + type +
                '}';
    }
}

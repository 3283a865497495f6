/*
 * Holds one filter option for a filter list: the label that FilterAdapter draws, the selected flag
 * that FilterAdapter reads when drawing and rewrites when the user picks an option, plus a params
 * string, a type code and optional child entries.
 */
package com.melsadex.join.mobile.live;

import com.melsadex.join.homed.entity.TypeListObject;

import java.util.List;

public class FilterBean{
    public String name;
    public boolean all;
    public boolean selected;
    public String params;
    public int type;
    public List<TypeListObject.TypeChildren> children;


    @Override
    public String toString() {
        // The label says "select" although the field is selected, and children are left out of the
        // text.
        return "FilterBean{" +
                "name='" + name + '\'' +
                ", all=" + all +
                ", select=" + selected +
                ", params='" + params + '\'' +
                ", type=" + type +
                '}';
    }

    public FilterBean() {
    }

    /**
     * The select argument fills the selected field, and children stays null.
     */
    public FilterBean(String name, boolean all, boolean select, String params, int type) {
        this.name = name;
        this.all = all;
        this.selected = select;
        this.params = params;
        this.type = type;
    }
}

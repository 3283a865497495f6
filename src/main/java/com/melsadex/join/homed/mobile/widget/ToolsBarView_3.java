package com.melsadex.join.homed.mobile.widget;

import android.content.Context;
import android.util.AttributeSet;

/** The search bar of the recommend home and the channel categories; the latter hides its box. */
public class ToolsBarView_3 extends SearchToolsBarView {
    public ToolsBarView_3(Context context) {
        super(context);
    }

    public ToolsBarView_3(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSearch_layoutHide() {
        searchBox.setVisibility(GONE);
    }
}

package com.melsadex.join.homed.mobile.widget;

import android.content.Context;
import android.util.AttributeSet;

/** The title and search bar of the channel-list home. */
public class HomeToolsBarView extends SearchToolsBarView {
    public HomeToolsBarView(Context context) {
        super(context);
    }

    public HomeToolsBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

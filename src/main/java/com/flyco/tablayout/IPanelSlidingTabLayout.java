package com.flyco.tablayout;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The project's own tab row for a ViewPager, kept in the tab library's package: the library's
 * SlidingTabLayout as it is.
 */
public class IPanelSlidingTabLayout extends SlidingTabLayout {

    public IPanelSlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

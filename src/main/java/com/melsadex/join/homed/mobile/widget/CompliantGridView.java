package com.melsadex.join.homed.mobile.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * A grid page that does not scroll itself: it is as tall as all of its rows, so it can sit in a
 * horizontal pager (which gets the sideways swipes) or in a scrolling page.
 */
public class CompliantGridView extends GridView {

    public CompliantGridView(Context context) {
        super(context);
    }

    public CompliantGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}

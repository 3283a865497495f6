package com.melsadex.join.homed.mobile.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The search results' episode grid: the home page's grid that shows all of its rows and draws the
 * lines between its cells.
 */
public class ExpandGridWithLine extends MyHomeExpandGridView {

    public ExpandGridWithLine(Context context) {
        super(context);
    }

    public ExpandGridWithLine(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

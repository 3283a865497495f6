/*
 * Same structure as IconTextView, but it inflates textview_with_icon4 and only offers text, icon
 * and dot setters.
 */
package com.melsadex.join.homed.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melsadex.join.homed.lib.R;
import com.melsadex.join.homed.style.ViewStyler;

/**
 * 图标+文字
 */

public class IconTextView2 extends LinearLayout {
    TextView textView;
    TextView iconView;
    TextView dotView;

    public IconTextView2(Context context, AttributeSet attrs) {
        super(context, attrs, 0);

        LayoutInflater.from(context).inflate(R.layout.textview_with_icon4, this, true);

        textView = (TextView) findViewById(R.id.text);
        iconView = (TextView) findViewById(R.id.icon);
        dotView = (TextView) findViewById(R.id.dot);

        ViewStyler.applyIconStyle(iconView);
    }

    public void setText(String text) {
        textView.setText(text);
    }

    public void setIcon(String icon) {
        iconView.setText(icon);
    }

    public void setDotVisible(int visible) {
        // Unlike IconTextView, visibility is set even when it is unchanged.
        dotView.setVisibility(visible);
    }
}

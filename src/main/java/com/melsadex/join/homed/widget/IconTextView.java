/*
 * A LinearLayout that inflates a text, an icon and a dot TextView into itself and forwards setters
 * to them. The icon is a text glyph styled by ViewStyler, so setIcon takes a string and
 * setTextColor colours both text and icon.
 */
package com.melsadex.join.homed.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melsadex.join.homed.lib.R;
import com.melsadex.join.homed.style.ViewStyler;

public class IconTextView extends LinearLayout {
    TextView textView;
    TextView iconView;
    TextView dotView;

    public IconTextView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);

        // attachToRoot is true, so the children are added to this layout and the findViewById
        // calls below can reach them.
        LayoutInflater.from(context).inflate(R.layout.textview_with_icon, this, true);

        textView = (TextView) findViewById(R.id.text);
        iconView = (TextView) findViewById(R.id.icon);
        dotView = (TextView) findViewById(R.id.dot);

        ViewStyler.applyIconStyle(iconView);
    }

    @SuppressWarnings("deprecation")
    public void setTextColor(int color) {
        textView.setTextColor(color);
        iconView.setTextColor(color);
    }

    public void setText(String text) {
        textView.setText(text);
    }

    public void setIcon(String icon) {
        iconView.setText(icon);
    }

    /**
     * The icon size comes first, then the label size; setDescTextSize changes only the label.
     */
    public void setTextSize(int iconSize, int size) {
        iconView.setTextSize(iconSize);
        textView.setTextSize(size);
    }

    public void setDescTextSize(int size) {
        textView.setTextSize(size);
    }

    public void setPadding(int padding) {
        iconView.setPadding(0, padding, 0, padding);
        textView.setPadding(0, padding, 0, padding);
    }

    public void setDotVisible(int visible) {

        // Returns early when the dot already has this visibility.
        if (dotView.getVisibility() == visible)
            return;

        dotView.setVisibility(visible);
    }

    public int getDotVisible() {
        return dotView.getVisibility();
    }
}

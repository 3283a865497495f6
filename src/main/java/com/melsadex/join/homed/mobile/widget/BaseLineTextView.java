/*
 * A RelativeLayout that inflates a text view above a separate underline view and lets callers set
 * the text and both colors.
 */
package com.melsadex.join.homed.mobile.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melsadex.join.homed.mobile.R;

/**
 * 底部带下划线的TextView
 */
public class BaseLineTextView extends RelativeLayout {

    TextView textView;
    View baseline;

    public BaseLineTextView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.layout_baseline_textview, this, true);
        textView = (TextView) findViewById(R.id.text);
        baseline = findViewById(R.id.baseline);
    }

    /**
     * Same inflation as the one-argument constructor, then the initial text is applied.
     */
    public BaseLineTextView(Context context, String text) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.layout_baseline_textview, this, true);
        textView = (TextView) findViewById(R.id.text);
        baseline = findViewById(R.id.baseline);
        setText(text);
    }

    public void setText(String text)
    {
        textView.setText(text);
    }

    /**
     * 设置字体颜色和底部线条颜色
     * @param textColor:字体颜色
     * @param baserlineColor:底部线条颜色
     */
    public void setColor(int textColor, int baserlineColor)
    {
        textView.setTextColor(getResources().getColor(textColor));
        baseline.setBackgroundColor(getResources().getColor(baserlineColor));
    }

}

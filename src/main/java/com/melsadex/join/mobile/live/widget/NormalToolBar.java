/*
 * A title bar built from the live_titlebar layout, with a title text and a back area. Its setters
 * change the text or replace the click handlers of those views. By default, tapping the back area
 * calls onBackPressed on the hosting Activity.
 */
package com.melsadex.join.mobile.live.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.melsadex.join.mobile.live.R;

public class NormalToolBar extends FrameLayout {

    TextView titleText;
    ImageView backImage;
    TextView backText;
    View backLayout;

    public NormalToolBar(Context context) {
        super(context);
        initView();
    }

    public NormalToolBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public NormalToolBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        // Inflates the layout and adds it as a child of this FrameLayout, so the findViewById
        // calls below search that layout.
        inflate(getContext(), R.layout.live_titlebar, this);
        titleText = (TextView) findViewById(com.melsadex.join.mobile.live.R.id.title_text);
        backImage = (ImageView) findViewById(com.melsadex.join.mobile.live.R.id.title_back_image);
        backLayout = findViewById(com.melsadex.join.mobile.live.R.id.title_back_layout);
        backText = (TextView) findViewById(com.melsadex.join.mobile.live.R.id.title_back);

        // This default works only when the view's context is an Activity itself. With a wrapped
        // context, a tap does nothing.
        backLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Uses getContext at tap time, so the host Activity is resolved when the tap
                // happens.
                if (getContext() instanceof Activity) {
                    ((Activity) getContext()).onBackPressed();
                }
            }
        });
    }

    /**
     * The null check guards against a layout without a title_text view.
     */
    public void setTitleText(String title) {
        if (titleText != null) {
            titleText.setText(title);
        }
    }

    public void setBackText(String back) {
        if (backText != null) {
            backText.setText(back);
        }
    }

    /**
     * Replaces the default back handler. A null listener is ignored, so the default cannot be
     * removed this way.
     */
    public void setOnBackClickListener(OnClickListener listener) {
        if (backLayout != null && listener != null) {
            backLayout.setOnClickListener(listener);
        }
    }

    /**
     * A null listener is ignored, so an existing title click handler cannot be cleared through
     * this method.
     */
    public void setOnTilteClickListener(OnClickListener listener) {
        if (titleText != null && listener != null) {
            titleText.setOnClickListener(listener);
        }
    }
}

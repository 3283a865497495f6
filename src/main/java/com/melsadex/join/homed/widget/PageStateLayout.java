/*
 * Switches a page area among three states: hidden, loading, and an error message with an image, a
 * title and an optional refresh button. It inflates its layout into itself once. configure only
 * stores what the error state shows, and showErrorState applies it. The refresh button forwards
 * clicks to the listener set through setRefreshListener.
 */
package com.melsadex.join.homed.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melsadex.join.homed.lib.R;

public class PageStateLayout extends LinearLayout {
    private ImageView imageView;
    private TextView titleView;
    private TextView refreshButton;
    private View loadingView;
    private int imageResId;
    private CharSequence titleText;
    private CharSequence refreshText;
    private boolean showRefresh;
    private View messageLayout;
    private Context context;

    private RefreshListener refreshListener;

    public interface RefreshListener {
        void onRefresh();
    }

    public PageStateLayout(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        this.context = context;
        initViews();
    }

    public PageStateLayout(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    public View getMsglayout() {
        return messageLayout;
    }

    private void initViews() {
        // attachToRoot is true, so the inflated views become children of this layout and
        // findViewById below finds them.
        LayoutInflater.from(context).inflate(R.layout.layout_netword_disable, this, true);
        imageView = (ImageView) findViewById(R.id.netword_disable_image);
        titleView = (TextView) findViewById(R.id.netword_disable_text);
        refreshButton = (TextView) findViewById(R.id.refresh_again);
        refreshButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks do nothing until a listener is set.
                if(refreshListener != null) {
                    refreshListener.onRefresh();
                }
            }
        });
        loadingView = findViewById(R.id.loading_view);
        messageLayout = findViewById(R.id.netword_disable_layout);
    }

    /**
     * Returns this for chaining, for example configure(res, text, true).showErrorState().
     */
    public PageStateLayout configure(int resId, CharSequence text, boolean refresh) {
        imageResId = resId;
        titleText = text;
        showRefresh = refresh;
        return this;
    }

    public void setRefreshListener(RefreshListener listener) {
        refreshListener = listener;
    }

    public void showErrorState() {
        setVisibility(VISIBLE);
        // findViewById returns null when the layout has no view with this id, hence the guard.
        if(loadingView != null) {
            loadingView.setVisibility(GONE);
        }
        messageLayout.setVisibility(VISIBLE);
        imageView.setImageResource(imageResId);
        titleView.setText(titleText);

        // The caption changes only for a non-empty refreshText; otherwise the layout's own text
        // stays.
        if(!TextUtils.isEmpty(refreshText)) {
            refreshButton.setText(refreshText);
        }
        if(showRefresh) {
            refreshButton.setVisibility(VISIBLE);
        } else {
            refreshButton.setVisibility(GONE);
        }
    }

    public void showLoading() {
        setVisibility(VISIBLE);
        messageLayout.setVisibility(GONE);
        if(loadingView != null) {
            loadingView.setVisibility(VISIBLE);
        }
    }

    public void hide() {
        // messageLayout keeps its visibility; the next show call sets it again.
        setVisibility(GONE);
        if(loadingView != null) {
            loadingView.setVisibility(GONE);
        }
    }
}

/*
 * A page-state layout inflated from bo_layout_page_state. It shows a loading view while content
 * loads and forwards taps on its refresh button to a RefreshListener. showLoading and hideLoading
 * switch the whole layout and the loading view together.
 */
package com.melsadex.join.mobile.live.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melsadex.join.mobile.live.R;

public class PageStateLayout extends LinearLayout {

    private ImageView stateImage;
    private TextView stateText;
    private TextView refreshButton;
    private View loadingView;
    private View disabledLayout;
    private Context context;

    /**
     * Read when the button is tapped, so a listener set after construction still takes effect.
     * When null, taps do nothing.
     */
    private RefreshListener refreshListener;

    public PageStateLayout(Context context, AttributeSet attrs) {
        // Passes 0 as the default style, so no theme style attribute is applied.
        super(context, attrs, 0);
        this.context = context;
        initView();
    }

    public PageStateLayout(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    private void initView() {
        // Attaches the inflated views to this layout. The findViewById calls below then find them,
        // and refresh_again must exist or setOnClickListener throws.
        LayoutInflater.from(context).inflate(R.layout.bo_layout_page_state, this, true);
        stateImage = (ImageView) findViewById(R.id.netword_disable_image);
        stateText = (TextView) findViewById(R.id.netword_disable_text);
        refreshButton = (TextView) findViewById(R.id.refresh_again);
        refreshButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                if (refreshListener != null) {
                    refreshListener.onRefresh();
                }
            }
        });
        loadingView = findViewById(R.id.loading_view);
        disabledLayout = findViewById(R.id.netword_disable_layout);
    }

    public void setRefreshListener(RefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    /**
     * Shows this layout, hides the network-disabled part and shows the loading view. The layout
     * must contain netword_disable_layout, because it is not null-checked here.
     */
    public void showLoading() {
        setVisibility(VISIBLE);
        disabledLayout.setVisibility(GONE);
        if (loadingView != null) {
            loadingView.setVisibility(VISIBLE);
        }
    }

    /**
     * Hides this whole layout, and with it every state view. The loading view is also set to GONE,
     * so the next showLoading starts from a known state.
     */
    public void hideLoading() {
        setVisibility(GONE);
        if (loadingView != null) {
            loadingView.setVisibility(GONE);
        }
    }

    public static interface RefreshListener {
        void onRefresh();
    }
}

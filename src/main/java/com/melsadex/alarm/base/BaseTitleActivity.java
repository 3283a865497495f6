package com.melsadex.alarm.base;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.melsadex.join.homed.mobile.R;

public abstract class BaseTitleActivity extends BaseActivity {

    @BindView(R.layout.item_news2)
    protected View mTitleBackLayout;

    @BindView(R.layout.item_multi_weburl)
    protected TextView mTitleBackText;

    @BindView(R.layout.item_songlist)
    protected TextView mTitleText;

    @BindView(R.layout.item_news_header)
    protected TextView mTitleRight;

    @BindView(R.layout.item_news_type1)
    protected ImageView mTitleRightIcon;

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        // Called from initData, which runs after ButterKnife.bind. Calling it from initViews would
        // meet null title views.
        initTitleBar();
    }

    protected void initTitleBar() {
        mTitleBackLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the back area acts the same as the system back key.
                onBackPressed();
            }
        });
    }
}

/*
 * Activity base that adds an optional custom title bar. ButterKnife fills the title views,
 * initListener wires the back area to onBackPressed, and helper setters write the title and the
 * right-side text.
 */
package com.melsadex.join.homed.mobile.base;

import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.melsadex.join.homed.mobile.R;

/**
 * 这里定义了自定义TitleBar
 */

public abstract class BaseToolBarActivity extends AbsBaseActivity {

    @Nullable
    @BindView(R.id.newtitle1)
    protected View mTitleBarLayout;

    @Nullable
    @BindView(R.id.title_back_layout)
    protected View mTitleBackLayout;

    @Nullable
    @BindView(R.id.title_back_image)
    protected ImageView mTitleBackImage;

    @Nullable
    @BindView(R.id.title_back)
    protected TextView mTitleBackText;

    @Nullable
    @BindView(R.id.title_right)
    protected TextView mTitleRight;

    @Nullable
    @BindView(R.id.title_right_icon)
    protected ImageView mTitleRightIcon;

    @Nullable
    @BindView(R.id.title_text)
    protected TextView mTitleText;

    @Override
    protected void initListener() {
        super.initListener();
        if (mTitleBackLayout != null) {
            mTitleBackLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }
    }

    protected void setTitleText(String title) {
        if (mTitleText != null) {
            mTitleText.setText(title);
        }
    }

    /**
     * Also makes the right text visible, so a layout can keep it hidden until a caller sets text.
     */
    protected void setRightText(String title) {
        if (mTitleRight != null) {
            mTitleRight.setText(title);
            mTitleRight.setVisibility(View.VISIBLE);
        }
    }


}

/*
 * Fragment counterpart of the title-bar base. It holds nullable title views bound by ButterKnife,
 * a back area that forwards clicks to the host activity's onBackPressed, and setters for the title
 * and the right text.
 */
package com.melsadex.join.homed.mobile.base;

import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.melsadex.join.homed.mobile.R;

//先把这些点击事件等相同的逻辑先写一遍
public abstract class BaseToolBarFragment extends AbsBaseFragment {

    @Nullable
    @BindView(R.id.title_back_layout)
    protected View mTitleBackLayout;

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


    /**
     * Called from initListener, which AbsBaseFragment runs only on the first inflate of the cached
     * view.
     */
    protected void setBackListener() {
        if (mTitleBackLayout != null) {
            mTitleBackLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().onBackPressed();
                }
            });
        }
    }

    @Override
    protected void initListener() {
        super.initListener();
        setBackListener();
    }

    protected void setTitleText(String title) {
        if (mTitleText != null) {
            mTitleText.setText(title);
        }
    }

    /**
     * Sets the text and shows the right text view; does nothing when the layout has no such view.
     */
    protected void setRightText(String title) {
        if (mTitleRight != null) {
            mTitleRight.setText(title);
            mTitleRight.setVisibility(View.VISIBLE);
        }
    }
}

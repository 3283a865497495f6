/*
 * Activity base for screens with a standard title bar: ButterKnife binds five title views by id,
 * and initData sets the back area to call onBackPressed.
 */
package com.melsadex.alarm.base;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.melsadex.alarm.R;

public abstract class BaseTitleActivity extends BaseActivity {

    /**
     * These bindings are not marked optional, so each subclass layout must contain all five ids or
     * binding fails in onCreate.
     */
    @BindView(R.id.title_back_layout)
    protected View mTitleBackLayout;

    @BindView(R.id.title_back_text)
    protected TextView mTitleBackText;

    @BindView(R.id.title_text)
    protected TextView mTitleText;

    @BindView(R.id.title_right)
    protected TextView mTitleRight;

    @BindView(R.id.title_right_icon)
    protected ImageView mTitleRightIcon;

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        // Called from initData, which runs after ButterKnife.bind.
        initTitleBar();
    }

    /**
     * Subclasses that override this should call super to keep the back click.
     */
    protected void initTitleBar() {
        mTitleBackLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }
}

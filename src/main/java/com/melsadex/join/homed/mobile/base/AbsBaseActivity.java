package com.melsadex.join.homed.mobile.base;

import android.content.Context;
import android.os.Bundle;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.melsadex.join.homed.mobile.BaseActivity;

/**
 * Base of the layout-driven screens: reads the intent, sets the layout, binds the ButterKnife
 * fields, then runs initData, initView and initListener in that order (the screens read their
 * extras in initData and use them in initView).
 */
public abstract class AbsBaseActivity extends BaseActivity {

    protected Context mContext;
    private Unbinder unbinder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        loadIntentData();
        setContentView(getLayoutId());
        unbinder = ButterKnife.bind(this);
        initData();
        initView(savedInstanceState);
        initListener();
    }

    @Override
    protected void onDestroy() {
        if (unbinder != null) {
            unbinder.unbind();
        }
        super.onDestroy();
    }

    protected abstract int getLayoutId();

    protected void loadIntentData() {
    }

    protected void initView(Bundle savedInstanceState) {
    }

    protected void initData() {
    }

    protected void initListener() {
    }
}

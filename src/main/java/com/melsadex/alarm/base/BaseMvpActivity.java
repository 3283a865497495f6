/*
 * Activity base that creates its presenter via initPresenter and attaches this view before
 * BaseActivity's onCreate runs, so the setup hooks and loadData can already use presenter. The
 * presenter is detached after the activity's own teardown.
 */
package com.melsadex.alarm.base;

import android.os.Bundle;

/**
 * MVP 的基类
 */
public abstract class BaseMvpActivity<T extends BasePresenter> extends BaseActivity implements MvpView {

    protected T presenter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        initPresenter();
        if (presenter != null) {
            presenter.attachView(this);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.detachView();
        }
    }

    protected abstract void initPresenter();
}

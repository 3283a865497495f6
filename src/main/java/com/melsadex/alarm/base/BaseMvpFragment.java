/*
 * Fragment base whose presenter is created and attached in onViewCreated, then detached and
 * dropped in onDestroyView, so each new view gets a fresh presenter.
 */
package com.melsadex.alarm.base;

import android.os.Bundle;
import android.view.View;

/**
 * MVP 的基类
 */
public abstract class BaseMvpFragment<T extends BasePresenter> extends BaseFragment implements MvpView, BackPressHandler {

    protected T presenter;

    /**
     * This runs after onCreateView returns, so presenter is still null in initViews, afterInflate
     * and initData.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        initPresenter();
        if (presenter != null) {
            presenter.attachView(this);
        }
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        if (presenter != null) {
            presenter.detachView();
            presenter = null;
        }
        super.onDestroyView();
    }

    protected abstract void initPresenter();

    @Override
    public boolean isVisibleToUser() {
        return ActivityHelper.isActive(this);
    }
}

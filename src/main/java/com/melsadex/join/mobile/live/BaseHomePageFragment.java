/*
 * Loads a page's data lazily: loadData runs once the fragment is both visible to the user and has
 * its activity created, and whichever of setUserVisibleHint and onActivityCreated happens second
 * triggers the load. The inflated root view is cached and reused each time the view is recreated.
 * onPause marks the page for a reload, which loadOnResume performs if a subclass calls it.
 * Subclasses supply the view and the loading through the abstract methods.
 */
package com.melsadex.join.mobile.live;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.melsadex.join.homed.util.ToastUtils;

public abstract class BaseHomePageFragment extends BaseFragment {

    /**
     * Set in onCreate from getActivity and used for toasts; it is null until onCreate runs.
     */
    protected Context hostContext;

    /**
     * 布局是否对用户可见
     * 只有当布局对用户可见时才加载数据，实现懒加载
     */
    protected boolean isUserVisible;
    /**
     * fragment与activity产生绑定 标志
     */
    protected boolean isActivityCreated;
    /**
     * 是否加载过数据
     */
    protected boolean isDataLoaded;
    /**
     * 缓存的根视图，避免重复加载布局
     */
    private View rootView;

    /**
     * 是否需要重新加载数据
     */
    protected boolean needsReload;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        hostContext = getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // 不要每次创建视图的时候都去重复加载布局文件
        if (null == rootView) {
            // createView runs once per fragment instance. Later onCreateView calls return the same
            // view, so the subclass's view state survives.
            rootView = createView(inflater);
        }

        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);


        isActivityCreated = true;
        // Whichever of this call and setUserVisibleHint(true) comes second passes both checks in
        // lazyLoad. For example, a page that is already visible when its activity is created loads
        // here.
        lazyLoad(false);
    }

    /**
     * 判断Fragment布局对用户是否可见，并尝试懒加载
     *
     * @param isVisibleToUser 是否可见
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        isUserVisible = isVisibleToUser;

        lazyLoad(false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Detaches the cached view from its old container so the next onCreateView can add it to a
        // new one; a view that still has a parent cannot be added again.
        if (null != rootView) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Every pause sets the reload flag, and loadOnResume clears it after reloading.
        needsReload = true;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * 懒加载 ：仅当用户可见且视图初始化完成，并且数据没有被加载或要求强制加载时才会执行
     */
    protected void lazyLoad(boolean lazyLoad) {
        // An argument of true forces a reload even after the first load; false loads only the
        // first time.
        if (isUserVisible && isActivityCreated) {
            if (!isDataLoaded || lazyLoad) {
                loadData();
                isDataLoaded = true;
            }
        }
    }

    /**
     * 当Activity恢复到前台时，某些应用场景下业务要重新加载数据
     */
    protected void loadOnResume() {
        // Reloads only when the page is visible, its activity is created, and a pause has happened
        // since the last reload.
        if (isUserVisible && isActivityCreated && needsReload) {
            loadData();

            needsReload = false;
        }
    }

    protected abstract View createView(LayoutInflater inflater);

    // 这个版本不使用这个方法完成数据加载
    protected abstract void initData();

    public abstract void loadData();

    protected abstract void initViews();

    protected abstract void setListeners();

    protected void showToast(String hintSaved) {
        ToastUtils.show(Gravity.CENTER, hostContext, hintSaved, Toast.LENGTH_LONG);
    }
}

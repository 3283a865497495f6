/*
 * Base fragment that inflates its layout once, keeps that view when the view is recreated, and
 * binds it with ButterKnife. loadData is held back until the fragment is both visible to the user
 * and has its activity created. onCreateView runs the initView, initData and initListener hooks
 * only on the first inflate; later calls reuse rootView. Both onActivityCreated and
 * setUserVisibleHint try lazyLoad, because either may come last. The isLoaded flag limits loadData
 * to one call unless forced.
 */
package com.melsadex.join.homed.mobile.base;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.melsadex.join.homed.mobile.BaseFragment;

public abstract class AbsBaseFragment extends BaseFragment {
    protected View rootView;     //缓存Fragment的view
    protected boolean isActivityCreated = false;
    protected boolean isVisible = false;
    protected boolean isLoaded = false;
    protected boolean isPaused = false;
    protected Context context;
    protected Unbinder unbinder;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Falls back to getActivity() when the passed context is null.
        if (context != null) {
            this.context = context;
        } else {
            this.context = getActivity();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A non-null rootView means the view was inflated before, so the init hooks are skipped
        // and ButterKnife is only rebound to the cached view.
        if (null != rootView) {
            //缓存的rootView需要判断是否已经被加过parent，
            //如果有parent需要从parent删除，要不然会发生这个rootView已经有parent的错误。
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
            // Each binding replaces unbinder, so only the latest one is unbound in onDestroy.
            unbinder = ButterKnife.bind(this, rootView);
        } else {
            // 在倒数第二个参数传递 false，只是让 inflate 解析到的 View 把 android:layout_ 开头的属性生效了，
            // 其他的例如 layout_gravity 就没有用了，而不传的时候，又会导致提示的那些属性并没有生效。
            rootView = inflater.inflate(getLayoutId(), container, false);
            unbinder = ButterKnife.bind(this, rootView);

            initView();
            initData(savedInstanceState);
            initListener();
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        isActivityCreated = true;
        lazyLoad(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        lazyLoadOnResume(false);
        isPaused = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        isPaused = true;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared so that lazyLoad waits for the next onActivityCreated before it loads again.
        isActivityCreated = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        //解除绑定
        if (unbinder != null) {
            unbinder.unbind();
        }
    }

    /**
     * setUserVisibleHint（）有可能在fragment的生命周期外被调用
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        isVisible = isVisibleToUser;
        lazyLoad(false);
    }

    /**
     * Loads only when the fragment is visible and its activity exists. For example, a hint of true
     * that arrives before onActivityCreated does nothing, and the later onActivityCreated call
     * performs the load. Passing forced=true reloads even after isLoaded is set.
     */
    protected void lazyLoad(boolean forced) {
        if (isVisible && isActivityCreated && (!isLoaded || forced)) {
            loadData();
            isLoaded = true;
        }
    }

    /**
     * Loads only when forced is true and the fragment was paused; onResume clears isPaused after
     * calling this.
     */
    protected void lazyLoadOnResume(boolean forced) {
        if (isVisible && isActivityCreated && isPaused && forced) {
            loadData();
        }
    }

    /**
     * 获取资源ID
     *
     * @return 设置Fragment的layout资源ID，例如 return R.layout.fragment_layout1;
     */
    protected abstract int getLayoutId();

    /**
     * 初始化View控件
     */
    protected void initView() {
    }

    /**
     * 视图加载完成后，初始化数据
     *
     * @param savedInstanceState 系统保存的Fragment状态值
     */
    protected void initData(Bundle savedInstanceState) {
    }

    /**
     * 初始化监听器和其他方法
     */
    protected void initListener() {
    }

    /**
     * 懒加载数据
     */
    protected void loadData() {
    }
}

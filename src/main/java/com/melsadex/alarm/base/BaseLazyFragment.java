/*
 * Fragment base that combines BaseFragment's reused root view with deferred loading. lazyLoad runs
 * once the fragment has both been marked visible through setUserVisibleHint and reached
 * onActivityCreated, whichever comes last. The flags isVisibleToUser, isViewCreated and
 * isDataLoaded are set by those callbacks and checked by tryLazyLoad on each call; subclasses can
 * pass force to reload. Without a setUserVisibleHint(true) call, as a ViewPager adapter makes,
 * lazyLoad never runs.
 */
package com.melsadex.alarm.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.melsadex.alarm.R;
import com.melsadex.join.mobile.live.widget.dialog.NormalDialog;

/**
 * 懒加载 Fragment 基类
 */
public abstract class BaseLazyFragment extends Fragment {
    private final String tag = getClass().getSimpleName();

    protected View rootView;
    protected Unbinder unbinder;
    protected Context context;
    /**
     * Stays true after the first lazyLoad, even across view destruction, so a recreated view does
     * not reload unless forced.
     */
    protected boolean isDataLoaded;
    protected boolean isViewCreated;
    protected boolean isPaused;
    protected boolean isVisibleToUser;

    protected abstract int getLayoutId();

    protected void initViews() {
    }

    protected void afterInflate(LayoutInflater inflater) {
    }

    protected void initData() {
    }

    protected void lazyLoad() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context != null) {
            this.context = context;
        } else {
            this.context = getActivity();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Same reuse of one inflated tree as BaseFragment: detach it from its old parent and
        // rebind, running the setup hooks only on first inflation.
        if (rootView != null) {
            ViewGroup vg = (ViewGroup) rootView.getParent();
            if (vg != null) {
                vg.removeView(rootView);
            }
            unbinder = ButterKnife.bind(this, rootView);
        } else {
            rootView = inflater.inflate(getLayoutId(), container, false);
            unbinder = ButterKnife.bind(this, rootView);
            initViews();
            afterInflate(inflater);
            initData();
        }

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Covers a visible hint that arrived first: setUserVisibleHint(true) before the view
        // exists loads nothing, and this call then triggers lazyLoad.
        isViewCreated = true;
        tryLazyLoad(false);
    }


    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onPause() {
        super.onPause();
        isPaused = true;
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Clearing the flag stops hint changes from loading while no view exists; isDataLoaded is left
     * as it is.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // 只在 onDestroy 中解绑，这里只标记视图已销毁
        isViewCreated = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (unbinder != null) {
            unbinder.unbind();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The hint may arrive before or after the view is ready; tryLazyLoad checks both flags, so
        // the order does not matter.
        this.isVisibleToUser = isVisibleToUser;
        tryLazyLoad(false);
    }

    /**
     * With visible true, view created and loaded false, it loads and sets loaded; later calls with
     * force false do nothing, while tryLazyLoad(true) reloads whenever visible and created. The
     * flag is set after lazyLoad returns, so if lazyLoad throws it stays false.
     */
    protected void tryLazyLoad(boolean force) {
        if (isVisibleToUser && isViewCreated && (!isDataLoaded || force)) {
            lazyLoad();
            isDataLoaded = true;
        }
    }

    /**
     * Same single-button dialog as BaseFragment, closed by its button.
     */
    protected void showMessageDialog(String msg) {
        NormalDialog.DialogBuilder builder = new NormalDialog.DialogBuilder(getContext())
                .setDimAmount(0.2f).setWidthRatio(0.7f)
                .setTitleVisible(false).setTitleColor(getResources().getColor(R.color.black_light))
                .setContent(msg).setContentColor(getResources().getColor(R.color.black_light))
                .setSingleButton(true).setCancelable(false)
                .setMidButtonText(getResources().getString(R.string.sure));
        // the builder's listener is read at click time, so it can close the dialog built from it
        final NormalDialog dialog = builder.build();
        builder.setMidClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
        dialog.show();
    }
}

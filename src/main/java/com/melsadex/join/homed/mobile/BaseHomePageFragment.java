/*
 * Base for home page fragments that load data lazily: loadData runs the first time the fragment is
 * both visible to the user and has its activity created, whichever of the two comes last. The
 * content view is built once and kept across view recreation, and subclasses supply that view
 * together with their data loading.
 */
package com.melsadex.join.homed.mobile;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melsadex.join.homed.util.ToastUtils;

public abstract class BaseHomePageFragment extends BaseFragment {
    protected boolean activityCreated;
    protected boolean visible;
    protected boolean loaded;

    protected Context activity;
    private View rootView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (Context) this.getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The view is kept across onDestroyView, so coming back to this fragment reuses it instead
        // of inflating again.
        if (rootView == null) {
            rootView = createContentView(inflater);
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activityCreated = true;
        loadIfReady(false);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        Log.d("HomePage", "" + isVisibleToUser);
        super.setUserVisibleHint(isVisibleToUser);
        visible = isVisibleToUser;
        loadIfReady(false);
    }

    protected abstract View createContentView(LayoutInflater inflater);


    protected abstract void initViews();

    protected abstract void initListeners();

    protected abstract void refreshData();

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (rootView != null) {
            ViewGroup p = (ViewGroup) rootView.getParent();
            // Detaching the kept view from its old parent lets it be added to a new container when
            // onCreateView returns it again.
            p.removeView(rootView);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * 加载数据
     */
    public abstract void loadData();

    protected void loadIfReady(boolean force) {
        // If setUserVisibleHint(true) arrives before onActivityCreated, nothing loads then and the
        // load happens in onActivityCreated; after that, a visibility change loads again only when
        // force is true.
        if (visible && activityCreated && (!loaded || force)) {
            loadData();
            loaded = true;
        }
    }

    private View footerView;

    public View createFooterView(ViewGroup rootListView) {
        // The footer is inflated once and the same view is returned on every later call.
        if (footerView == null) {
            footerView = LayoutInflater.from(activity).inflate(R.layout.layout_listview_buttom_no_more, rootListView, false);
        }
        return footerView;
    }

    protected void showToast(String msg){
        ToastUtils.show(17, activity, msg, 1);
    }
}

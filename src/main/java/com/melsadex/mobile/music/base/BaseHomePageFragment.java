/*
 * Base for tab pages that load data lazily. loadData runs the first time the page is both visible
 * to the user and has its activity created, in whichever order those two events arrive. The root
 * view is built once and reused.
 */
package com.melsadex.mobile.music.base;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melsadex.join.homed.mobile.BaseFragment;
import com.melsadex.join.homed.util.ToastUtils;

/**
 * tab页的根frag
 */

public abstract class BaseHomePageFragment extends BaseFragment {

    protected boolean visible;
    protected boolean viewCreated;
    protected boolean dataLoaded;
    protected Context context;
	private View rootView;
	protected boolean paused;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The root view is created once and kept for the fragment's life, so its state survives
		// the tab's view being torn down and created again.
		if (rootView == null) {
			rootView = createView(inflater);
		}
		return rootView;
	}
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        viewCreated = true;
        loadDataIfReady(false);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleHint) {
        super.setUserVisibleHint(isVisibleHint);
        this.visible = isVisibleHint;
        loadDataIfReady(false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaching the cached view from its old parent lets onCreateView return it again; a view
        // that still has a parent cannot be added to a new container.
        if (rootView != null) {
			((ViewGroup) rootView.getParent()).removeView(rootView);
		}
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * With refreshIfLoaded true the data reloads even after the first load. dataLoaded is set only
     * after loadData returns.
     */
    protected void loadDataIfReady(boolean refreshIfLoaded){
        if(visible&&viewCreated&&(!dataLoaded||refreshIfLoaded)){
        	loadData();
        	dataLoaded = true;
        }
    }

    protected void showToast(String text) {
        ToastUtils.show(17, context, text, 1);
    }

	protected abstract View createView(LayoutInflater inflater);

	protected abstract void initViews();

	protected abstract void initListeners();

	protected abstract void initData();
	
	public abstract void loadData();
}

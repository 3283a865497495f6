/*
 * Base for tabbed channel pages that load their data lazily: loadData runs once the fragment is
 * both visible to the user and its activity is created, and again after a pause if it resumes
 * while visible. Because setUserVisibleHint may arrive before or after onActivityCreated, both
 * callbacks try to load and the loaded flag keeps it to one call. The content view is built once
 * and reused whenever the view is recreated.
 */
package com.melsadex.join.homed.mobile.media;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melsadex.join.homed.mobile.BaseFragment;
import com.melsadex.join.homed.mobile.R;

public abstract class BaseChannelFragment extends BaseFragment {
    protected Context context;
    protected boolean visible;
    protected boolean activityCreated;
    protected boolean loaded;
    protected boolean paused;
    private View rootView;
    private View footerView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = createContentView(inflater);
        }

        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activityCreated = true;
        loadIfVisible(false);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        Log.d("devuser", isVisibleToUser+"");
        super.setUserVisibleHint(isVisibleToUser);
        visible = isVisibleToUser;
        loadIfVisible(false);
    }

    /**
     * The cached rootView is detached here so the next onCreateView can return it into a new
     * container, as a view can have only one parent.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ((ViewGroup) rootView.getParent()).removeView(rootView);
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        resumeLoad();
    }

    public abstract void loadData();

    protected void loadIfVisible(boolean force) {
        if (visible && activityCreated) {
            // force bypasses the loaded flag for a reload; without it, later visibility changes do
            // nothing once data is loaded.
            if (!loaded || force) {
                loadData();
                loaded = true;
            }
        }
    }

    protected void resumeLoad() {
        if (visible && activityCreated) {
            // paused is set only by onPause, so the first onResume after creation does not repeat
            // the load loadIfVisible already made.
            if (paused) {
                loadData();
                paused = false;
            }
        }
    }

    protected abstract View createContentView(LayoutInflater inflater);

    /**
     * The footer is inflated once with the context from onCreate and returned on every later call,
     * with its background cleared each time.
     */
    public View getFooterView(ViewGroup parent) {
        if (footerView == null) {
            footerView = LayoutInflater.from(context).inflate(R.layout.layout_listview_buttom_no_more, parent, false);
        }
        footerView.setBackground(null);
        return footerView;
    }
}

package com.melsadex.join.homed.mobile.adapter.base;

import android.content.Context;
import android.view.LayoutInflater;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.LayoutHelper;

/**
 * Holds the context and an inflater built from it. Subclasses inflate their item layouts with this
 * inflater.
 */
public abstract  class HomeBaseAdapter extends DelegateAdapter.Adapter {
    public Context context;
    public LayoutInflater inflater;

    public HomeBaseAdapter(Context context) {
        this.context = context;
        this.inflater  = LayoutInflater.from(context);
    }

    /**
     * The section's layout. The home-page sections give it here; a section may instead override
     * onCreateLayoutHelper itself, and then this is not asked.
     */
    public LayoutHelper createLayoutHelper() {
        return null;
    }

    @Override
    public LayoutHelper onCreateLayoutHelper() {
        return createLayoutHelper();
    }
}

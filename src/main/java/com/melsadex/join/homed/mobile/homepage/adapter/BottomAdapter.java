/*
 * Adds one fixed footer row to the home page list, using a fresh single-row layout and a view
 * inflated from a layout resource with nothing to bind.
 */
package com.melsadex.join.homed.mobile.homepage.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.LayoutHelper;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.homepage.HomepageLayouts;

/**
 * 首页列表底部的段落布局
 *
 */
public class BottomAdapter extends DelegateAdapter.Adapter {

    @Override
    public LayoutHelper onCreateLayoutHelper() {
        // A new helper is built on every call rather than kept in a field.
        return HomepageLayouts.createSingleRowLayout();
    }

    public BottomViewHolder createBottomViewHolder(ViewGroup parent, int viewType) {
        return new BottomViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.home_page_recycler_item_bottom_section, parent, false));
    }

    /**
     * Empty: the footer's content comes entirely from the inflated layout.
     */
    public void bindBottomViewHolder(BottomViewHolder holder, int position) {
    }

    @Override
    public int getItemCount() {
        // Always one row, whatever data the other sections hold.
        return 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindBottomViewHolder((BottomViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createBottomViewHolder(parent, viewType);
    }

    @Override
    public int getItemViewType(int position) {
        return 10020;
    }

    class BottomViewHolder extends RecyclerView.ViewHolder {

        public BottomViewHolder(View view) {
            super(view);
        }
    }
}

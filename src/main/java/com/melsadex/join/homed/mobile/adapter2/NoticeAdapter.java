/*
 * Shows one fixed notice row inflated from recycler_item_notity, with no data to bind. The adapter
 * always reports a single item in a one-item default layout, and its holder adds nothing to the
 * base holder.
 */
package com.melsadex.join.homed.mobile.adapter2;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.adapter.base.BaseViewHolder2;
import com.melsadex.join.homed.mobile.adapter.base.HomeBaseAdapter;

public class NoticeAdapter extends HomeBaseAdapter {

    public NoticeAdapter(Context context) {
        super(context);
    }

    @Override
    public com.alibaba.android.vlayout.LayoutHelper createLayoutHelper() {
        return com.alibaba.android.vlayout.layout.DefaultLayoutHelper.newHelper(1);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new NoticeViewHolder(inflater.inflate(R.layout.recycler_item_notity, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

    }

    @Override
    public int getItemCount() {
        // Always exactly one row, so the notice appears whenever this adapter is part of the list.
        return 1;
    }

    static class NoticeViewHolder extends BaseViewHolder2{

        public NoticeViewHolder(View itemView) {
            super(itemView);
        }
    }
}

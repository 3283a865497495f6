/*
 * Shows a single section-title row naming an app module, with a styled "more" icon beside it.
 * setModule swaps the module and refreshes. While the module is null the row stays unbound; once
 * bound, the row is tagged with the module.
 */
package com.melsadex.join.homed.mobile.adapter2;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melsadex.join.homed.style.ViewStyler;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.adapter.base.BaseViewHolder2;
import com.melsadex.join.homed.mobile.adapter.base.HomeBaseAdapter;
import com.melsadex.join.homed.mobile.bean.AppModuleItem;

public class TitleAdapter extends HomeBaseAdapter {

    private AppModuleItem module;

    public TitleAdapter(Context context) {
        super(context);
    }

    public void setModule(AppModuleItem module) {
        this.module = module;
        notifyDataSetChanged();
    }

    @Override
    public com.alibaba.android.vlayout.LayoutHelper createLayoutHelper() {
        return com.alibaba.android.vlayout.layout.DefaultLayoutHelper.newHelper(1);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TitleViewHolder(inflater.inflate(R.layout.item_title, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof TitleViewHolder) {
            TitleViewHolder viewHolder = (TitleViewHolder) holder;
            // A null module clears nothing, so the row keeps whatever it last showed.
            if (module != null) {
                viewHolder.title.setText(module.getAppModuleName());
                viewHolder.itemView.setTag(module);
            }
        }
    }

    @Override
    public int getItemCount() {
        // Always one row, even before a module is set.
        return 1;
    }

    static class TitleViewHolder extends BaseViewHolder2 {
        private TextView title;
        private TextView moreIcon;

        public TitleViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.tv_title);
            moreIcon = (TextView) itemView.findViewById(R.id.icon_more);
            // Styling is applied once when the holder is made, not on each bind, because it does
            // not depend on the module.
            ViewStyler.style(moreIcon);
        }
    }
}

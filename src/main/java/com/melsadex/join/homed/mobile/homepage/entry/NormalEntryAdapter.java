/*
 * Binds plain text category entries through the shared program adapter base, setting only each
 * item's name on an inflated text view.
 */
package com.melsadex.join.homed.mobile.homepage.entry;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.android.vlayout.LayoutHelper;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.homepage.ProgramTypeItem;
import com.melsadex.join.homed.mobile.homepage.adapter.BaseHolder;
import com.melsadex.join.homed.mobile.homepage.adapter.BaseProgramAdapter;

import java.util.List;

/**
 * 普通栏目
 */
public class NormalEntryAdapter extends BaseProgramAdapter<ProgramTypeItem> {
    public NormalEntryAdapter(LayoutHelper layoutHelper, List<ProgramTypeItem> imageEntries) {
        super(layoutHelper, imageEntries);
    }

    @Override
    public BaseHolder<ProgramTypeItem> newHolder(ViewGroup parent, int viewType) {
        return new NormalEntryViewHolder(inflateItem(R.layout.home_page_recycler_item_entry_normal, parent));
    }

    @Override
    protected void bindItem(BaseHolder<ProgramTypeItem> holder, ProgramTypeItem item, int position) {
        NormalEntryViewHolder holder1 = (NormalEntryViewHolder) holder;
        // A TextView only runs a marquee while selected or focused, so marking it selected on
        // every bind lets a long name scroll when the layout uses marquee ellipsizing.
        holder1.nameText.setSelected(true);
        holder1.nameText.setText(item.name);
    }

    @Override
    public int getItemViewType(int position) {
        return 10018;
    }

    class NormalEntryViewHolder extends BaseHolder<ProgramTypeItem> {
        TextView nameText;

        public NormalEntryViewHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.tv_entry_name);
        }
    }
}

/*
 * Shows a grid of category names that can collapse to its first four entries, with the item whose
 * id is -1 acting as the toggle. The expanded flag is the only state: bindItem reads it to pick
 * the toggle's arrow, getItemCount reads it to limit how many positions get bound, and the
 * toggle's click handler flips it and rebinds everything.
 */
package com.melsadex.join.homed.mobile.homepage.entry;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.vlayout.LayoutHelper;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.homepage.ProgramTypeItem;
import com.melsadex.join.homed.mobile.homepage.adapter.BaseHolder;
import com.melsadex.join.homed.mobile.homepage.adapter.BaseProgramAdapter;
import com.melsadex.join.homed.mobile.homepage.listener.ItemClickListener;

import java.util.List;

/**
 * 可折叠栏目：收起时只显示前4项
 */
public class FoldEntryAdapter extends BaseProgramAdapter<ProgramTypeItem> {
    /**
     * Starts true, so the whole list shows until the toggle is first tapped.
     */
    private boolean expanded = true;

    public FoldEntryAdapter(LayoutHelper layoutHelper, List<ProgramTypeItem> programs) {
        super(layoutHelper, programs);
    }

    @Override
    public BaseHolder<ProgramTypeItem> newHolder(ViewGroup parent, int viewType) {
        return new FoldEntryViewHolder(inflateItem(R.layout.home_page_recycler_item_entry_fold, parent));
    }

    @Override
    protected void bindItem(BaseHolder<ProgramTypeItem> holder, final ProgramTypeItem item, int position) {
        FoldEntryViewHolder holder1 = (FoldEntryViewHolder) holder;
        // Toggle and ordinary items share one view type, so a recycled holder may have last shown
        // either kind; each branch therefore sets its own listener, text and arrow visibility.
        if (item.id == -1) {
            holder.setClickListener(new ItemClickListener<ProgramTypeItem>() {
                @Override
                public void onItemClick(View view, int itemPosition, ProgramTypeItem item, String extra) {
                    expanded = !expanded;
                    // A full refresh is needed because both the item count and the toggle's arrow
                    // depend on expanded; e.g. collapsing a list of 7 drops the count from 7 to 4.
                    notifyDataSetChanged();
                }
            });

            holder1.nameText.setText("");
            holder1.arrowIcon.setVisibility(View.VISIBLE);
            holder1.arrowIcon.setImageResource(expanded ? R.drawable.ic_common_triangle_up : R.drawable.ic_common_triangle_expand);
        } else {
            holder.setClickListener(clickListener);
            holder1.nameText.setText(item.name);
            holder1.arrowIcon.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        // When collapsed, the count is at most 4, never more than the list size, so only the first
        // four positions are bound.
        return expanded ? super.getItemCount() : Math.min(4, super.getItemCount());
    }

    @Override
    public int getItemViewType(int position) {
        return 10016;
    }

    class FoldEntryViewHolder extends BaseHolder<ProgramTypeItem> {
        TextView nameText;
        ImageView arrowIcon;

        public FoldEntryViewHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.tv_entry_name);
            arrowIcon = (ImageView) itemView.findViewById(R.id.img_expand);
        }
    }
}

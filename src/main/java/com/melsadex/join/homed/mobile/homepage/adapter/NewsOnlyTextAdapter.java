/*
 * Shows program items as text rows with a divider under every row but the last. Paging, click
 * wiring and the empty state come from BaseProgramAdapter.
 */
package com.melsadex.join.homed.mobile.homepage.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.android.vlayout.LayoutHelper;
import com.melsadex.join.homed.entity.ProgramListObject;
import com.melsadex.join.homed.mobile.R;

import java.util.List;

public class NewsOnlyTextAdapter extends BaseProgramAdapter<ProgramListObject.ProgramListItem> {

    public NewsOnlyTextAdapter(LayoutHelper layoutHelper, List<ProgramListObject.ProgramListItem> items) {
        super(layoutHelper, items);
    }

    @Override
    public NewsOnlyTextHolder newHolder(ViewGroup parent, int viewType) {
        return createNewsHolder(parent, viewType);
    }

    public NewsOnlyTextHolder createNewsHolder(ViewGroup parent, int viewType) {
        return new NewsOnlyTextHolder(inflateItem(R.layout.home_page_recycler_item_news_only_text, parent));
    }

    @Override
    protected void bindItem(BaseHolder<ProgramListObject.ProgramListItem> holder, ProgramListObject.ProgramListItem item, int position) {
        NewsOnlyTextHolder newsHolder = (NewsOnlyTextHolder) holder;
        newsHolder.nameText.setText(item.getName());
        // getItemCount is the size of the current page when paging is on, so the last row of each
        // page loses its divider.
        if (position == getItemCount() - 1) {
            newsHolder.divider.setVisibility(View.GONE);
        } else {
            newsHolder.divider.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getCustomViewType(int position) {
        // Every position uses 10014, which the shared recycled pool caps at 10.
        return 10014;
    }

    class NewsOnlyTextHolder extends BaseHolder<ProgramListObject.ProgramListItem> {
        TextView nameText;
        View divider;

        public NewsOnlyTextHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.tv_name);
            divider = itemView.findViewById(R.id.bottom_divider);
        }
    }
}

/*
 * Shows up to three news headlines, each with a short release date, in a linear block with 10 dp
 * of margin below. setNewsItems replaces the list and refreshes. The row count stays at three
 * whatever the list length.
 */
package com.melsadex.join.homed.mobile.adapter2;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.entity.ProgramListObject;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.adapter.base.BaseViewHolder2;
import com.melsadex.join.homed.mobile.adapter.base.HomeBaseAdapter;

import java.util.ArrayList;

public class NewsListAdapter extends HomeBaseAdapter {

    /**
     * Starts empty, so all three rows stay unbound until a list is set.
     */
    private ArrayList<ProgramListObject.ProgramListItem> newsItems = new ArrayList<>();

    public NewsListAdapter(Context context) {
        super(context);
    }

    public void setNewsItems(ArrayList<ProgramListObject.ProgramListItem> newsItems) {
        this.newsItems = newsItems;
        notifyDataSetChanged();
    }

    @Override
    public com.alibaba.android.vlayout.LayoutHelper createLayoutHelper() {
        // The constructor argument is the gap between rows, in pixels. The 10 dp bottom margin is
        // converted to pixels.
        com.alibaba.android.vlayout.layout.LinearLayoutHelper layoutHelper = new com.alibaba.android.vlayout.layout.LinearLayoutHelper(3);
        layoutHelper.setMargin(0, 0, 0, (int)AppConfig.dpToPx(10f));
        return layoutHelper;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new NewsListViewHolder(inflater.inflate(R.layout.item_news1, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof NewsListViewHolder) {
            NewsListViewHolder viewHolder = (NewsListViewHolder) holder;
            // A null list binds nothing, and rows past the end of the list are left unbound,
            // because the count is fixed at three.
            if (newsItems != null && position < newsItems.size()) {
                ProgramListObject.ProgramListItem item = newsItems.get(position);
                viewHolder.title.setText(item.getName());
                // Shows characters 5 to 9 of the release time; for a value laid out as
                // yyyy-MM-dd..., that is the MM-dd part. A string shorter than 10 characters
                // throws here.
                viewHolder.time.setText(item.getRelease_time().substring(5, 10));
                viewHolder.itemView.setTag(item);
            }
        }
    }

    @Override
    public int getItemCount() {
        // Fixed at three rows, so fewer items leave blank rows and extra items are never shown.
        return 3;
    }

    static class NewsListViewHolder extends BaseViewHolder2 {

        private TextView title;
        private TextView time;

        public NewsListViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.tv_news_title);
            time = (TextView) itemView.findViewById(R.id.tv_news_time);
        }
    }
}

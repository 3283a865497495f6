/*
 * Lists news programs, each row showing a title, description, poster and comment count.
 * setNewsItems replaces the list and appendNewsItems adds to it, and each is followed by a full
 * refresh. The row count follows the list size, and each bound row carries its program as the view
 * tag.
 */
package com.melsadex.join.homed.mobile.adapter2;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.melsadex.join.homed.entity.ProgramListObject;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.adapter.base.BaseViewHolder2;
import com.melsadex.join.homed.mobile.adapter.base.HomeBaseAdapter;

import java.util.ArrayList;
import java.util.List;

public class NewsAdapter extends HomeBaseAdapter {

    /**
     * Starts empty rather than null, so appending before any set works. setNewsItems can still
     * store null, after which appends are dropped and the count is 0.
     */
    private ArrayList<ProgramListObject.ProgramListItem> newsItems = new ArrayList<>();

    public NewsAdapter(Context context) {
        super(context);
    }

    public void setNewsItems(ArrayList<ProgramListObject.ProgramListItem> newsItems) {
        this.newsItems = newsItems;
        notifyDataSetChanged();
    }

    /**
     * Adds in place to the stored list, which is the caller's own list when setNewsItems supplied
     * it.
     */
    public void appendNewsItems(List<ProgramListObject.ProgramListItem> items) {
        if (newsItems != null) {
            newsItems.addAll(items);
            // A full refresh rebinds every row, not just the appended ones.
            notifyDataSetChanged();
        }
    }

    @Override
    public com.alibaba.android.vlayout.LayoutHelper createLayoutHelper() {
        return com.alibaba.android.vlayout.layout.DefaultLayoutHelper.newHelper(3);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new NewsViewHolder(inflater.inflate(R.layout.item_news2, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof NewsViewHolder) {
            NewsViewHolder viewHolder = (NewsViewHolder) holder;
            // Because getItemCount equals the list size, a position reaching this point always
            // falls inside the list.
            if (newsItems != null && newsItems.size() > 0) {
                ProgramListObject.ProgramListItem item = newsItems.get(position);
                viewHolder.itemView.setTag(item);
                viewHolder.title.setText(item.getName());
                viewHolder.desc.setText(item.getDesc());
                // Glide loads the 246x138 poster and, with the SOURCE strategy, keeps the original
                // download on disk rather than the resized result.
                Glide.with(context).
                        load(item.getPoster_list().getPostUrlBySize("246x138"))
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE).into(viewHolder.poster);
                // The view named time shows the comment count, formatted through the comment_count
                // string resource.
                viewHolder.time.setText(String.format(context.getResources().getString(R.string.comment_count),
                        item.getComment_num()));
            }
        }
    }

    @Override
    public int getItemCount() {
        return newsItems == null ? 0 : newsItems.size();
    }

    static class NewsViewHolder extends BaseViewHolder2 {

        private TextView title;
        private TextView desc;
        private TextView time;
        private ImageView poster;

        public NewsViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.tv_news_title);
            desc = (TextView) itemView.findViewById(R.id.tv_news_desc);
            time = (TextView) itemView.findViewById(R.id.tv_news_time);
            poster = (ImageView) itemView.findViewById(R.id.iv_news_poster);
        }
    }
}

/*
 * Shows a single header row with a large poster and the title of one featured program.
 * setHeaderItem swaps the program and refreshes. While the program is null, the row is laid out
 * but left unbound.
 */
package com.melsadex.join.homed.mobile.adapter2;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.entity.ProgramListObject;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.adapter.base.BaseViewHolder2;
import com.melsadex.join.homed.mobile.adapter.base.HomeBaseAdapter;
import com.melsadex.join.homed.mobile.log.ImageLoader;

public class NewsHeaderAdapter extends HomeBaseAdapter {

    private ProgramListObject.ProgramListItem headerItem;

    public NewsHeaderAdapter(Context context) {
        super(context);
    }

    public void setHeaderItem(ProgramListObject.ProgramListItem headerItem) {
        this.headerItem = headerItem;
        notifyDataSetChanged();
    }

    @Override
    public com.alibaba.android.vlayout.LayoutHelper createLayoutHelper() {
        // One-item default layout, matching the single header row.
        return com.alibaba.android.vlayout.layout.DefaultLayoutHelper.newHelper(1);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new NewsHeaderViewHolder(inflater.inflate(R.layout.item_news_header, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (headerItem != null) {
            // The cast relies on onCreateViewHolder always producing a NewsHeaderViewHolder.
            NewsHeaderViewHolder viewHolder = (NewsHeaderViewHolder) holder;
            // Uses the large poster size from AppConfig. A header that is set must have a non-null
            // poster list.
            ImageLoader.loadImage(viewHolder.image, context, headerItem.getPoster_list().getPostUrlBySize(AppConfig.posterSizeLarge));
            viewHolder.title.setText(headerItem.getName());
            // Setting the header back to null clears nothing, so the row keeps its last image,
            // title and tag.
            viewHolder.itemView.setTag(headerItem);
        }
    }

    @Override
    public int getItemCount() {
        // Always one row, whether or not a header is set.
        return 1;
    }

    class NewsHeaderViewHolder extends BaseViewHolder2 {
        ImageView image;
        TextView title;

        public NewsHeaderViewHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.iv_news_header);
            title = (TextView) itemView.findViewById(R.id.tv_title);
        }
    }
}

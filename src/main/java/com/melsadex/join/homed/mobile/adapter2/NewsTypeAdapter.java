/*
 * Lists news programs as rows with a title, a 246x138 poster and the source text. setItems
 * replaces the list and appendItems adds to it, each followed by a full refresh. The count follows
 * the list size and is zero while the list is null.
 */
package com.melsadex.join.homed.mobile.adapter2;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melsadex.join.homed.entity.ProgramListObject;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.adapter.base.BaseViewHolder2;
import com.melsadex.join.homed.mobile.adapter.base.HomeBaseAdapter;
import com.melsadex.join.homed.mobile.log.ImageLoader;

import java.util.List;

public class NewsTypeAdapter extends HomeBaseAdapter {

    /**
     * Null until setItems is called. appendItems adds to whatever list setItems stored, so it
     * needs a prior non-null setItems.
     */
    private List<ProgramListObject.ProgramListItem> items;

    public NewsTypeAdapter(Context context) {
        super(context);
    }

    public void setItems(List<ProgramListObject.ProgramListItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void appendItems(List<ProgramListObject.ProgramListItem> list) {
        // Adds in place to the list passed to setItems, so the caller's list grows too.
        items.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public com.alibaba.android.vlayout.LayoutHelper createLayoutHelper() {
        return new com.alibaba.android.vlayout.layout.LinearLayoutHelper();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new NewsTypeViewHolder(inflater.inflate(R.layout.item_news_type1, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // With a non-null list, position stays in range because getItemCount returns its size. The
        // cast below relies on onCreateViewHolder producing only NewsTypeViewHolder.
        if (items != null) {
            ProgramListObject.ProgramListItem item = items.get(position);
            NewsTypeViewHolder viewHolder = (NewsTypeViewHolder) holder;
            viewHolder.title.setText(item.getName());
            ImageLoader.loadImage(viewHolder.pic, context, item.getPoster_list().getPostUrlBySize("246x138"));
            viewHolder.info.setText(item.getSource());
            viewHolder.itemView.setTag(item);
        }
    }

    @Override
    public int getItemCount() {
        // Zero rows while the list is null, so onBindViewHolder is never reached without data.
        return items == null ? 0 : items.size();
    }

    class NewsTypeViewHolder extends BaseViewHolder2 {

        View layout;
        TextView title;
        ImageView pic;
        TextView info;

        public NewsTypeViewHolder(View itemView) {
            super(itemView);
            layout = itemView.findViewById(R.id.layout_news_type1);
            title = (TextView) itemView.findViewById(R.id.tv_news_title);
            info = (TextView) itemView.findViewById(R.id.tv_news_info);
            pic = (ImageView) itemView.findViewById(R.id.iv_news_pic);
        }
    }
}

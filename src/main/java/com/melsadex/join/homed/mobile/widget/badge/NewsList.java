/*
 * Shows news items as rows in a BucketAdapter registered on a shared HeaderListAdapter. Each row
 * has a poster, a source icon, the name, and a label shown for unpurchased items. attach creates
 * the adapter, so it must run before setItems, which calls into the adapter directly. The listener
 * and children set here are read only when a row is clicked, so they can be set before or after
 * attach. Each bound row looks up a read record in dbHelper, keyed by the current user id and the
 * item id, to pick the name color.
 */
package com.melsadex.join.homed.mobile.widget.badge;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.database.dbHelper;
import com.melsadex.join.homed.entity.ProgramListObject;
import com.melsadex.join.homed.entity.ProgramListObject.ProgramListItem;
import com.melsadex.join.homed.entity.TypeListObject;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.util.IconHelper;
import cn.melsadex.android.widget.BucketAdapter;
import cn.melsadex.android.widget.HeaderListAdapter;

import java.util.ArrayList;
import java.util.List;

public class NewsList {
    private Context context;
    private List<ProgramListItem> items;
    private ProgramClickListener listener;
    private TypeListObject.TypeChildren children;
    public void setListener(ProgramClickListener listener) {
        this.listener = listener;
    }

    public void setChildren(TypeListObject.TypeChildren children) {
        this.children = children;
    }

    /**
     * Items may be null; attach replaces null with an empty list.
     */
    public NewsList(Context context,  List<ProgramListItem> items) {
        this.context = context;
        this.items = items;
    }

    public void attach(HeaderListAdapter headerAdapter) {
        if (items == null) {
            items = new ArrayList<>();
        }

        // The context is cast to Activity, so it must be one.
        adapter = new NewsListAdapter((Activity)context, items);
        headerAdapter.addAdapter(adapter);
    }

    /**
     * Null until attach; setItems requires attach to have run first.
     */
    NewsListAdapter adapter;

    public void setItems(List<ProgramListItem> items) {
        this.items = items;
        // Rows are redrawn only after notifyDataSetChanged.
        adapter.setItems(items);
        adapter.notifyDataSetChanged();
    }

    class NewsListAdapter extends BucketAdapter<ProgramListObject.ProgramListItem> {
        public NewsListAdapter(Activity context, List<ProgramListItem> objects) {
            super(context, 1);
            setItems(objects);
        }

        @Override
        protected View createItemView(View convertView, int position, final ProgramListObject.ProgramListItem item, ViewGroup parent) {
            NewsViewHolder holder;
            // A view is inflated only when none is recycled. Its child lookups are kept in a
            // holder stored as the tag and reused on later binds.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.list_item_news3, parent,false);
                holder = new NewsViewHolder();
                holder.image = (ImageView) convertView.findViewById(R.id.img);
                holder.source = (TextView) convertView.findViewById(R.id.source);
                holder.name = (TextView) convertView.findViewById(R.id.name);
                holder.vipText = (TextView) convertView.findViewById(R.id.vip_text);
                convertView.setTag(holder);
            } else {
                holder = (NewsViewHolder) convertView.getTag();
            }
            // Rows are reused, so a purchased item hides the label an earlier item showed.
            if(item.getIs_purchased() == 0){
                holder.vipText.setVisibility(View.VISIBLE);
            } else {
                holder.vipText.setVisibility(View.GONE);
            }
            // The poster list is read here without a null check, so each item must carry one.
            if (item.getPoster_list().getPostUrl() != null) {
                Glide.with(holder.image.getContext())
                        .load(item.getPoster_list().getPostUrl())
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .into(holder.image);
            } else {
                // Clearing cancels a load still pending for a recycled row, so an earlier item's
                // poster cannot arrive late. The old image is then removed.
                Glide.clear(holder.image);
                holder.image.setImageDrawable(null);
            }
            holder.name.setText(item.getName());
            IconHelper.getInstance().setIcon(holder.source, item.getSource());
            // Already read news is shown in a different color.
            if (dbHelper.getInstance(context).getData(dbHelper.DataType.DataNews, "" + AppConfig.userId, item.getId()) == null) {
                holder.name.setTextColor(context.getResources().getColor(R.color.color_1));
            } else {
                holder.name.setTextColor(context.getResources().getColor(R.color.color_8));
            }

            // A new listener is set on every bind so a recycled row reports its current item.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(children, item);
                    }
                }
            });
            return convertView;

        }

        class NewsViewHolder {
            ImageView image;
            TextView source;
            TextView name;
            TextView vipText;
        }
    }
}

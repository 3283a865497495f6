/*
 * Plain RecyclerView adapter that shows program items as round posters with names, and uses one
 * view type for every row. Each bind loads the poster or a fallback drawable and sets the name. It
 * then stores position, item and tag in the BaseHolder and attaches the click listener.
 */
package com.melsadex.join.homed.mobile.homepage.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melsadex.join.homed.entity.ProgramListObject;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.homepage.listener.ItemClickListener;
import com.melsadex.join.homed.util.ImageLoader;

import java.util.List;

public class RoundPosterAdapter extends RecyclerView.Adapter {

    /**
     * A null list gives zero rows.
     */
    private List<ProgramListObject.ProgramListItem> items;
    private String tag;

    private ItemClickListener<ProgramListObject.ProgramListItem> clickListener;

    public RoundPosterAdapter(List<ProgramListObject.ProgramListItem> items) {
        this.items = items;
    }

    public void setClickListener(ItemClickListener<ProgramListObject.ProgramListItem> clickListener) {
        this.clickListener = clickListener;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public RoundPosterHolder createHolder(ViewGroup parent, int viewType) {
        return new RoundPosterHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.home_page_recycler_item_round_poster, parent, false));
    }

    @Override
    public int getItemViewType(int position) {
        // Every row reports 10009, which the shared recycled pool caps at 10.
        return 10009;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((RoundPosterHolder) holder, position);
    }

    public void bindHolder(RoundPosterHolder holder, int position) {
        ProgramListObject.ProgramListItem item = items.get(position);

        // Falls back to the user0 drawable when there is no poster object or its URL is empty. The
        // same drawable is also passed twice to the remote load.
        if (item.getPoster_list() != null && !TextUtils.isEmpty(item.getPoster_list().getPostUrl())) {
            ImageLoader.loadImageTransformed(holder.posterView.getContext(), item.getPoster_list().getPostUrl(), R.drawable.user0, R.drawable.user0, holder.posterView);
        } else {
            ImageLoader.loadResourceImage(R.drawable.user0, holder.posterView);
        }

        holder.nameText.setText(item.getName());
        // Stores the values the click handler reports. Because setClickListener runs on every
        // bind, a null listener leaves a reused holder's previous handler attached.
        holder.bind(position, item, tag);
        holder.setClickListener(clickListener);
    }

    class RoundPosterHolder extends BaseHolder<ProgramListObject.ProgramListItem> {

        ImageView posterView;
        TextView nameText;

        public RoundPosterHolder(View itemView) {
            super(itemView);
            posterView = itemView.findViewById(R.id.img_poster);
            nameText = itemView.findViewById(R.id.tv_name);
        }
    }
}

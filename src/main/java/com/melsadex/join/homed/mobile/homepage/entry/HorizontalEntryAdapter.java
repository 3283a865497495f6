/*
 * Adapter for a row of icon-and-name entries, used as the child adapter inside a horizontally
 * scrolling section. Each holder gets a fixed width, a fraction of the screen, when it is created,
 * and every bind sets the icon, the name and the current click listener.
 */
package com.melsadex.join.homed.mobile.homepage.entry;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.homepage.ProgramTypeItem;
import com.melsadex.join.homed.mobile.homepage.adapter.BaseHolder;
import com.melsadex.join.homed.mobile.homepage.listener.ItemClickListener;
import com.melsadex.join.homed.util.ScreenUtils;

import java.util.List;

public class HorizontalEntryAdapter extends RecyclerView.Adapter {
    private List<ProgramTypeItem> entries;
    /**
     * Screen width divided by 4.5 and truncated; e.g. 1000 gives 222, so about four and a half
     * entries fit across the screen.
     */
    private int itemWidth;
    private ItemClickListener<ProgramTypeItem> clickListener;

    public HorizontalEntryAdapter(List<ProgramTypeItem> entries) {
        this.entries = entries;
        itemWidth = (int) (ScreenUtils.getScreenWidth() / 4.5);
    }

    public void setClickListener(ItemClickListener<ProgramTypeItem> clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return newEntryHolder(parent, viewType);
    }

    public HorizontalEntryViewHolder newEntryHolder(ViewGroup parent, int viewType) {
        return new HorizontalEntryViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.home_page_recycler_item_entry_with_icon, parent, false));
    }

    @Override
    public int getItemViewType(int position) {
        return 10017;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so bindEntryHolder is never asked for a position in it.
        return entries == null ? 0 : entries.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindEntryHolder((HorizontalEntryViewHolder) holder, position);
    }

    public void bindEntryHolder(HorizontalEntryViewHolder holder1, int position) {
        final ProgramTypeItem item = entries.get(position);

        holder1.iconView.setImageResource(item.iconResId);
        holder1.nameText.setText(item.name);

        holder1.bind(position, item, "");
        // The listener is read from the field on every bind, so one set after some holders were
        // bound reaches only holders bound later; it is null if never set.
        holder1.setClickListener(clickListener);
    }

    class HorizontalEntryViewHolder extends BaseHolder<ProgramTypeItem> {
        TextView nameText;
        ImageView iconView;

        public HorizontalEntryViewHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.tv_entry_name);
            iconView = (ImageView) itemView.findViewById(R.id.img_entry_icon);
            // The view has layout params because it was inflated against the parent without
            // attaching; overriding the width here happens once per holder and stays through
            // recycling.
            itemView.getLayoutParams().width = itemWidth;
            itemView.requestLayout();
        }
    }
}

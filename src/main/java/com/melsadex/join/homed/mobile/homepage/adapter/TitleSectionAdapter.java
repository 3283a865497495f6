/*
 * Shows one section header row in a vlayout list with a title. When clickable, the header also
 * shows an entry icon and tip and leads to a read-more action. The layout is chosen once from
 * style in the constructor, and every holder created here inflates it. A click passes the stored
 * TypeChildren to the ReadMoreListener, which is read at click time and can therefore be set after
 * binding.
 */
package com.melsadex.join.homed.mobile.homepage.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.LayoutHelper;
import com.melsadex.join.homed.entity.TypeListObject;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.homepage.listener.ReadMoreListener;

public class TitleSectionAdapter extends DelegateAdapter.Adapter {

    private String title;

    private ReadMoreListener listener;

    /**
     * Checked on each bind to decide whether the icon and tip show and whether the row takes
     * clicks.
     */
    private boolean clickable;

    private LayoutHelper layoutHelper;

    /**
     * Passed unchanged to onReadMore when the header is clicked.
     */
    private TypeListObject.TypeChildren children;

    private int layoutId;

    private int style = 1;

    public TitleSectionAdapter(LayoutHelper layoutHelper, TypeListObject.TypeChildren children, String title, boolean clickable, int style) {
        this.layoutHelper = layoutHelper;
        this.title = title;
        this.clickable = clickable;
        this.children = children;
        this.style = style;
        // Style 1 selects the v1 layout and every other value selects the default one. There is no
        // setter for style, so the choice is fixed for this adapter.
        if (style == 1) {
            layoutId = R.layout.home_page_recycler_item_title_section_v1;
        } else {
            layoutId = R.layout.home_page_recycler_item_title_section;
        }
    }

    public void setListener(ReadMoreListener listener) {
        this.listener = listener;
    }

    @Override
    public LayoutHelper onCreateLayoutHelper() {
        return layoutHelper;
    }

    @Override
    public int getItemCount() {
        // Always exactly one header row, whatever the title or children.
        return 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Both styles report 10003, which the shared recycled pool caps at 5.
        return 10003;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((TitleSectionHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public TitleSectionHolder createHolder(ViewGroup parent, int viewType) {
        return new TitleSectionHolder(LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false));
    }

    public void bindHolder(TitleSectionHolder holder, int position) {
        holder.titleView.setText(title);
        // Both branches set visibility and the click handler because holders are recycled. Without
        // the else branch, a non-clickable header could keep another header's handler and icons.
        if (clickable) {
            holder.entryIcon.setVisibility(View.VISIBLE);
            holder.tipView.setVisibility(View.VISIBLE);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no listener set, the click does nothing.
                    if (listener != null) {
                        listener.onReadMore(children);
                    }
                }
            });
        } else {
            holder.entryIcon.setVisibility(View.GONE);
            holder.tipView.setVisibility(View.GONE);
            holder.itemView.setOnClickListener(null);
        }
    }

    class TitleSectionHolder extends RecyclerView.ViewHolder {

        TextView titleView;
        ImageView entryIcon;
        TextView tipView;

        public TitleSectionHolder(View itemView) {
            super(itemView);

            titleView = itemView.findViewById(R.id.tv_section_name);
            entryIcon = itemView.findViewById(R.id.img_section_entry);
            tipView = itemView.findViewById(R.id.tv_title_tip);
        }
    }
}

/*
 * Provides a single vlayout row that holds a horizontally scrolling RecyclerView of category
 * entries. The row's holder sets up a horizontal linear layout manager once, and each bind builds
 * a fresh HorizontalEntryAdapter over the shared entry list with whatever click listener is held
 * at that moment. The LayoutHelper passed in is handed back to the delegate adapter unchanged.
 */
package com.melsadex.join.homed.mobile.homepage.entry;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.LayoutHelper;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.homepage.ProgramTypeItem;
import com.melsadex.join.homed.mobile.homepage.listener.ItemClickListener;

import java.util.List;

/**
 * 水平滚动列表栏目adapter
 */
public class ScrollSectionAdapter extends DelegateAdapter.Adapter {
    private LayoutHelper layoutHelper;
    private List<ProgramTypeItem> entries;
    private ItemClickListener<ProgramTypeItem> clickListener;
    private Context context;

    public ScrollSectionAdapter(Context context, LayoutHelper layoutHelper, List<ProgramTypeItem> entries) {
        this.layoutHelper = layoutHelper;
        this.context = context;
        this.entries = entries;
    }

    /**
     * Only binds after this call pass the listener on, because each child adapter copies it when
     * created.
     */
    public void setClickListener(ItemClickListener<ProgramTypeItem> clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public LayoutHelper onCreateLayoutHelper() {
        return layoutHelper;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return newSectionHolder(parent, viewType);
    }

    public ScrollSectionViewHolder newSectionHolder(ViewGroup parent, int viewType) {
        return new ScrollSectionViewHolder(LayoutInflater.from(context).inflate(R.layout.home_page_recycler_item_horizontal_scroll_section, parent, false));
    }

    @Override
    public int getItemViewType(int position) {
        return 10019;
    }

    @Override
    public int getItemCount() {
        // Always one item: the entries live inside the child RecyclerView, not as separate rows of
        // this adapter.
        return 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindSectionHolder((ScrollSectionViewHolder) holder, position);
    }

    public void bindSectionHolder(ScrollSectionViewHolder holder1, int position) {
        // Making a new child adapter on every bind means rebinding this row resets the inner list
        // to the current entries and listener.
        HorizontalEntryAdapter childAdapter = new HorizontalEntryAdapter(entries);
        childAdapter.setClickListener(clickListener);
        holder1.recyclerView.setAdapter(childAdapter);
    }

    class ScrollSectionViewHolder extends RecyclerView.ViewHolder {
        RecyclerView recyclerView;

        public ScrollSectionViewHolder(View itemView) {
            super(itemView);
            recyclerView = (RecyclerView) itemView.findViewById(R.id.recyclerView);
            // A LayoutManager can belong to only one RecyclerView, so each holder builds its own.
            LinearLayoutManager layoutManager = new LinearLayoutManager(context);
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            recyclerView.setLayoutManager(layoutManager);
        }
    }
}

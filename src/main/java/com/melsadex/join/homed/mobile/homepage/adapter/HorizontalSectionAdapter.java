/*
 * Shows a home page section as one row that holds a nested horizontal RecyclerView of program
 * posters, or an empty-state row in its place. Callers set the title, items and click listener
 * before the row is bound. On each bind a new inner adapter, chosen by displayType, is built from
 * those values. The shared view pool lets the nested lists of several sections reuse item views.
 * showEmptyState switches the row type and rebinds.
 */
package com.melsadex.join.homed.mobile.homepage.adapter;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.LayoutHelper;
import com.melsadex.join.homed.entity.ProgramListObject;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.homepage.listener.ItemClickListener;

import java.util.List;

public class HorizontalSectionAdapter extends DelegateAdapter.Adapter<RecyclerView.ViewHolder>{
    private String title;
    private List<ProgramListObject.ProgramListItem> items;
    private LayoutHelper layoutHelper;
    /**
     * Pool handed to each nested list so that poster views can be recycled across sections.
     */
    private RecyclerView.RecycledViewPool viewPool;
    private Context context;
    /**
     * 3 selects round posters, 2 selects wide posters in PosterAdapter, and any other value gives
     * narrow posters.
     */
    private int displayType;
    private ItemClickListener<ProgramListObject.ProgramListItem> itemListener;
    // 2000: list shown, 2001: empty state shown
    private int state = 2000;

    public HorizontalSectionAdapter(Context context, LayoutHelper layoutHelper, RecyclerView.RecycledViewPool viewPool, int displayType){
        this.layoutHelper = layoutHelper;
        this.context = context;
        this.displayType = displayType;
        this.viewPool = viewPool;
    }

    /**
     * Changing state changes getItemViewType, and notifyDataSetChanged makes the list create the
     * empty-state holder in place of the scroll row.
     */
    public void showEmptyState(){
        state = 2001;
        notifyDataSetChanged();
    }

    public void setTitle(String title){
        this.title = title;
    }

    public void setItemListener(ItemClickListener<ProgramListObject.ProgramListItem> itemListener){
        this.itemListener = itemListener;
    }

    /**
     * Only stores the list. It reaches the nested adapter on the next bind, because nothing here
     * triggers a refresh.
     */
    public void setItems(List<ProgramListObject.ProgramListItem> items){
        this.items = items;
    }

    @Override
    public LayoutHelper onCreateLayoutHelper() {
        return layoutHelper;
    }

    @Override
    public int getItemViewType(int position) {
        if(state == 2001){
            return 10015;
        }else{
            return 10012;
        }
    }

    @Override
    public int getItemCount() {
        // Always one row, whether it holds the scrolling list or the empty state.
        return 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if(holder instanceof ScrollViewHolder){
            ScrollViewHolder viewHolder = (ScrollViewHolder) holder;
            // Set on every bind so that a reused scroll row still draws from the shared pool.
            viewHolder.recyclerView.setRecycledViewPool(viewPool);
            if(displayType == 3){
                // A fresh inner adapter is built on each bind from the current items, listener and
                // title, so values passed to the setters take effect at the next bind.
                RoundPosterAdapter adapter = new RoundPosterAdapter(items);
                adapter.setClickListener(itemListener);
                adapter.setTag(title);
                viewHolder.recyclerView.setAdapter(adapter);
            }else{
                PosterAdapter adapter = new PosterAdapter(displayType == 2, items);
                adapter.setItemListener(itemListener);
                adapter.setTag(title);
                viewHolder.recyclerView.setAdapter(adapter);
            }
        }else if(holder instanceof EmptyStateViewHolder){

        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if(viewType == 10012){
            return new ScrollViewHolder(LayoutInflater.from(context).inflate(R.layout.home_page_recycler_item_horizontal_scroll_section, parent, false));
        }else if(viewType == 10015){
            return new EmptyStateViewHolder(LayoutInflater.from(context).inflate(R.layout.home_page_recycler_item_empty_state, parent, false));
        }
        return null;
    }

    public class EmptyStateViewHolder extends RecyclerView.ViewHolder {
        TextView tipView;
        public EmptyStateViewHolder(View itemView) {
            super(itemView);
            tipView = itemView.findViewById(R.id.tv_empty_tip);
        }
    }

    class ScrollViewHolder extends RecyclerView.ViewHolder{
        RecyclerView recyclerView;
        public ScrollViewHolder(View view){
            super(view);
            recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
            LinearLayoutManager layoutManager = new LinearLayoutManager(context);
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                    // Two pixels on each side, so neighbouring posters sit four pixels apart and
                    // the first and last items keep two pixels at the edges.
                    outRect.set(2, 0, 2, 0);
                }
            });
        }
    }
}

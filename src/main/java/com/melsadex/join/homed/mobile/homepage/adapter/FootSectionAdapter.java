/*
 * Renders an optional single footer row for a home page section, holding a read-more link and a
 * next-batch link whose visibility comes from two flags. The constructor fixes the layout helper,
 * section data and link text. Listeners are set afterwards and read at click time, so they may be
 * attached even after the row is bound. Calling reset hides both links and removes the row from
 * the list.
 */
package com.melsadex.join.homed.mobile.homepage.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.LayoutHelper;
import com.melsadex.join.homed.entity.TypeListObject;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.homepage.listener.NextBatchListener;
import com.melsadex.join.homed.mobile.homepage.listener.ReadMoreListener;

public class FootSectionAdapter extends DelegateAdapter.Adapter{
    private LayoutHelper layoutHelper;
    private TypeListObject.TypeChildren typeChildren;
    private String readMoreText;
    private boolean showReadMore;
    private boolean showNextBatch;
    private ReadMoreListener readMoreListener;
    private NextBatchListener nextBatchListener;

    public FootSectionAdapter(LayoutHelper layoutHelper, TypeListObject.TypeChildren typeChildren, String readMoreText, boolean showReadMore, boolean showNextBatch){
        this.layoutHelper = layoutHelper;
        this.typeChildren = typeChildren;
        this.readMoreText = readMoreText;
        this.showReadMore = showReadMore;
        this.showNextBatch = showNextBatch;
    }

    /**
     * Clearing both flags makes getItemCount return 0, and notifyDataSetChanged then makes the
     * list drop the footer row instead of keeping a stale one.
     */
    public void reset(){
        showReadMore = false;
        showNextBatch = false;
        notifyDataSetChanged();
    }

    public void setNextBatchListener(NextBatchListener nextBatchListener){
        this.nextBatchListener = nextBatchListener;
    }

    public void setReadMoreListener(ReadMoreListener readMoreListener){
        this.readMoreListener = readMoreListener;
    }

    @Override
    public LayoutHelper onCreateLayoutHelper() {
        return layoutHelper;
    }

    @Override
    public int getItemViewType(int position) {
        // One fixed view type for every position, since this adapter never holds more than one
        // row.
        return 10004;
    }

    @Override
    public int getItemCount() {
        // Either flag alone gives one row. With both false the section has no footer at all.
        return showNextBatch || showReadMore ? 1 : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindFootViewHolder((FootViewHolder)holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createFootViewHolder(parent, viewType);
    }

    public FootViewHolder createFootViewHolder(ViewGroup parent, int viewType){
        return new FootViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.home_page_recycler_item_foot_section, parent, false));
    }

    public void bindFootViewHolder(FootViewHolder holder, int position){
        // Visibility is set both ways on every bind, so a recycled holder never keeps the state of
        // an earlier footer.
        holder.readMoreView.setText(readMoreText);
        holder.readMoreView.setVisibility(showReadMore ? View.VISIBLE : View.GONE);
        holder.nextBatchView.setVisibility(showNextBatch ? View.VISIBLE : View.GONE);
        holder.readMoreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener field is read when the click happens, and with none set the click
                // is ignored. The section's typeChildren is passed along so the receiver knows
                // which section to open.
                if(readMoreListener != null)readMoreListener.onReadMore(typeChildren);
            }
        });
        holder.nextBatchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(nextBatchListener != null)nextBatchListener.onNextBatch();
            }
        });
    }

    class FootViewHolder extends RecyclerView.ViewHolder {
        TextView readMoreView;
        TextView nextBatchView;

        public FootViewHolder(View itemView) {
            super(itemView);
            readMoreView = itemView.findViewById(R.id.tv_read_more);
            nextBatchView = itemView.findViewById(R.id.tv_next_batch);
        }
    }
}

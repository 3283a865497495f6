/*
 * View holder that keeps the position, item and tag from its last bind and reports them to an
 * ItemClickListener when the row is clicked.
 */
package com.melsadex.join.homed.mobile.homepage.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.melsadex.join.homed.mobile.homepage.listener.ItemClickListener;

public class BaseHolder<T> extends RecyclerView.ViewHolder {

    protected int position;
    protected T item;
    protected String tag;

    public BaseHolder(View itemView) {
        super(itemView);
    }

    /**
     * The handler reads the fields at click time, so it reports the latest bind. A null listener
     * leaves any earlier handler attached.
     */
    public void setClickListener(ItemClickListener<T> listener) {
        if (listener != null) {
            this.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(v, position, item, tag);
                }
            });
        }
    }

    public void bind(int position, T item, String tag) {
        this.item = item;
        this.position = position;
        this.tag = tag;
    }
}

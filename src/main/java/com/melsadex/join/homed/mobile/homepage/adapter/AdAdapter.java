/*
 * Shows a whole list of ad items as a single row holding an AdImageSwitcher, placed with the
 * LayoutHelper given to the constructor. setAdItems swaps the list and refreshes the row, and
 * onCreateViewHolder and onBindViewHolder hand off to the public create and bind methods.
 */
package com.melsadex.join.homed.mobile.homepage.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melsadex.join.homed.entity.AdListResp;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.widget.AdImageSwitcher;

import java.util.List;

public class AdAdapter extends com.alibaba.android.vlayout.DelegateAdapter.Adapter {
    private com.alibaba.android.vlayout.LayoutHelper layoutHelper;
    /**
     * Package-private and set only through setAdItems here; null means the ad row is absent.
     */
    List<AdListResp.AdItem> adItems;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindAdViewHolder((AdViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createAdViewHolder(parent, viewType);
    }

    public AdAdapter(com.alibaba.android.vlayout.LayoutHelper layoutHelper) {
        this.layoutHelper = layoutHelper;
    }

    public void setAdItems(List<AdListResp.AdItem> items) {
        adItems = items;
        // notifyDataSetChanged makes the item count be re-read, so passing null removes the row
        // and passing a list adds it back.
        notifyDataSetChanged();
    }

    @Override
    public com.alibaba.android.vlayout.LayoutHelper onCreateLayoutHelper() {
        return layoutHelper;
    }

    public AdViewHolder createAdViewHolder(ViewGroup parent, int viewType) {
        return new AdViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.home_page_recycler_item_ad_section, parent, false));
    }

    public void bindAdViewHolder(AdViewHolder holder, int position) {
        // The position is not used: the one row binds the full list.
        holder.imageSwitcher.setImageUrls(adItems,1);
    }

    @Override
    public int getItemCount() {
        // Any non-null list, even an empty one, yields one row.
        return adItems != null ? 1 : 0;
    }

    @Override
    public int getItemViewType(int position) {
        return 10002;
    }

    class AdViewHolder extends RecyclerView.ViewHolder {
        AdImageSwitcher imageSwitcher;

        public AdViewHolder(View view) {
            super(view);
            imageSwitcher = (AdImageSwitcher) view.findViewById(R.id.adImageSwitcher);
        }
    }
}

/*
 * Renders a block of ad images as one row in a vlayout DelegateAdapter, with the layout chosen by
 * style. Style 0 fills two side-by-side slots, and any other style fills a center slot plus two
 * bottom slots. The whole ad list counts as a single item, and onBindViewHolder gives each result
 * to loadAd together with the slot that matches its index. loadAd shows valid results and wires
 * their clicks, and hides the others. The row itself is hidden unless at least one result is
 * valid.
 */
package com.melsadex.join.homed.mobile.homepage.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.LayoutHelper;
import com.melsadex.join.homed.entity.AdListResp;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.homepage.HomepageLayouts;
import com.melsadex.join.homed.mobile.homepage.listener.ItemClickListener;
import com.melsadex.join.homed.mobile.log.AdLoader;
import com.melsadex.join.homed.util.ImageLoader;

import java.util.List;

public class AdAdapter2 extends DelegateAdapter.Adapter<RecyclerView.ViewHolder> {

    /**
     * Read by getItemViewType: 0 selects the two-slot layout and any other value selects the
     * three-slot layout.
     */
    int style;
    /**
     * Index 0 goes to the first slot, 1 to the second and 2 to the third. A null list makes the
     * adapter empty.
     */
    List<AdLoader.AdLoadResult> ads;

    private ItemClickListener<AdListResp.AdItem> clickListener;

    public AdAdapter2(int style, List<AdLoader.AdLoadResult> ads) {
        this.ads = ads;
        this.style = style;
    }

    public void setClickListener(ItemClickListener<AdListResp.AdItem> clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Passing null makes getItemCount return 0, so the row disappears after the rebind.
     */
    public void setAds(List<AdLoader.AdLoadResult> ads) {
        this.ads = ads;
        notifyDataSetChanged();
    }

    @Override
    public LayoutHelper onCreateLayoutHelper() {
        return HomepageLayouts.createSingleRowLayout();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 10033) {
            return new AdPairHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.yangquan_recommend_ad_view, parent, false));
        } else {
            return new AdTripleHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.yangquan_recommend_ad_view_2, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof AdPairHolder) {

            AdPairHolder adPairHolder = (AdPairHolder) holder;
            // Starts false and is OR-ed with each result's validity, so one valid ad keeps the row
            // visible. With an empty list the row ends up GONE.
            boolean visible = false;
            int adCount = ads.size();
            // Slots are hidden first because holders are reused. Without this, a slot with no
            // result at its index would keep the image from an earlier bind.
            adPairHolder.topLeftImage.setVisibility(View.GONE);
            adPairHolder.topRightImage.setVisibility(View.GONE);
            for (int i = 0; i < adCount; i++) {
                AdLoader.AdLoadResult adItem = ads.get(i);

                visible |= adItem.isValid();

                ImageView adView = null;
                switch (i)
                {
                    case 0 : adView = adPairHolder.topLeftImage; break;
                    case 1 : adView = adPairHolder.topRightImage; break;
                }

                loadAd(adView, adItem);
            }

            // The divider is shown only when exactly two results are present and both report
            // success. With any other count its visibility is left unchanged.
            if (adCount == 2) {
                if (ads.get(0).success && ads.get(1).success) {
                    adPairHolder.topDivider.setVisibility(View.VISIBLE);
                } else {
                    adPairHolder.topDivider.setVisibility(View.GONE);
                }
            }

            adPairHolder.itemView.setVisibility(visible ? View.VISIBLE : View.GONE);

        } else if (holder instanceof AdTripleHolder) {
            AdTripleHolder adTripleHolder = (AdTripleHolder) holder;

            boolean visible = false;
            
            int adCount = ads.size();
            adTripleHolder.centerImage.setVisibility(View.GONE);
            adTripleHolder.bottomLeftImage.setVisibility(View.GONE);
            adTripleHolder.bottomRightImage.setVisibility(View.GONE);
            for (int i = 0; i < adCount; i++) {
                AdLoader.AdLoadResult adItem = ads.get(i);
                visible |= adItem.isValid();

                ImageView adView = null;
                switch (i)
                {
                    case 0 : adView = adTripleHolder.centerImage; break;
                    case 1 : adView = adTripleHolder.bottomLeftImage; break;
                    case 2 : adView = adTripleHolder.bottomRightImage; break;
                }

                loadAd(adView, adItem);
            }

            // One result hides the divider. Three results show it only when both bottom results
            // are valid. A count of two leaves it unchanged.
            if (adCount == 1) {
                adTripleHolder.divider.setVisibility(View.GONE);
            } else if (adCount == 3) {
                if (ads.get(1).isValid() && ads.get(2).isValid()) {
                    adTripleHolder.divider.setVisibility(View.VISIBLE);
                } else {
                    adTripleHolder.divider.setVisibility(View.GONE);
                }

            }

            adTripleHolder.itemView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * 广告图片数据加载
     */
    private void loadAd(ImageView imageView, AdLoader.AdLoadResult result) {
        // Only a valid result gets an image, becomes visible and gets a click handler. The
        // listener field is read at click time, so a listener set later still applies. Position 0
        // and an empty tag are always passed.
        if (result.isValid()) {
            ImageLoader.loadImage(result.ad.getAdUrl(), imageView);
            imageView.setVisibility(View.VISIBLE);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        clickListener.onItemClick(imageView, 0, result.ad, "");
                    }
                }
            });
        } else {
            imageView.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Maps style to 10033 or 10034, and onCreateViewHolder branches on 10033 to pick the
        // matching holder.
        if (style == 0) {
            return 10033;
        } else {
            return 10034;
        }
    }

    @Override
    public int getItemCount() {
        // All the ads share one row, so an empty list still counts as 1. Only a null list gives 0.
        return ads == null ? 0 : 1;
    }

    class AdPairHolder extends RecyclerView.ViewHolder {


        final ImageView topLeftImage;
        final ImageView topRightImage;
        final View topDivider;

        public AdPairHolder(View itemView) {
            super(itemView);

            topLeftImage = itemView.findViewById(R.id.img_ad_top_left);
            topRightImage = itemView.findViewById(R.id.img_ad_top_right);
            topDivider = itemView.findViewById(R.id.top_divider);
        }
    }

    /**
     * Holds the center slot, the two bottom slots and the divider between the bottom pair.
     */
    class AdTripleHolder extends RecyclerView.ViewHolder {

        final ImageView centerImage;
        final ImageView bottomLeftImage;
        final ImageView bottomRightImage;
        final View divider;

        public AdTripleHolder(View itemView) {
            super(itemView);
            centerImage = itemView.findViewById(R.id.img_ad_center);
            bottomLeftImage = itemView.findViewById(R.id.img_ad_bottom_left);
            bottomRightImage = itemView.findViewById(R.id.img_ad_bottom_right);
            divider = itemView.findViewById(R.id.bottom_divider);
        }
    }
}

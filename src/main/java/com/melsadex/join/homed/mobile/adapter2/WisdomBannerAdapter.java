/*
 * Shows one row holding a swipeable ad banner, with one page per ad. The outer adapter reports a
 * single row, and its holder builds a ViewPager with an inner page adapter and wires a circle
 * indicator to it. setAds keeps the latest list in pendingAds and pushes it into the current page
 * adapter, or leaves it for the next holder. Pages are image views tagged with their ad and routed
 * through ViewTagRouter on click. Every data change makes the pager rebuild its pages.
 */
package com.melsadex.join.homed.mobile.adapter2;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.entity.AdListResp;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.adapter.base.BaseViewHolder2;
import com.melsadex.join.homed.mobile.adapter.base.HomeBaseAdapter;
import com.melsadex.join.homed.mobile.log.ImageLoader;
import com.melsadex.join.homed.mobile.log.ViewTagRouter;
import com.melsadex.join.homed.mobile.widget.CirclePageIndicator;

import java.util.List;

public class WisdomBannerAdapter extends HomeBaseAdapter {

    /**
     * Page adapter of the newest holder. It stays null until a holder exists, which tells setAds
     * to store the list only.
     */
    private WisdomBannerPagerAdapter adapter;

    public WisdomBannerAdapter(Context context) {
        super(context);
    }

    /** The latest ads; a banner holder made after them starts with them. */
    private List<AdListResp.AdItem> pendingAds;

    /**
     * A null response or null list is ignored, but an empty list clears all pages. Ads that come
     * before the list is first laid out wait for WisdomBannerViewHolder.
     */
    public void setAds(AdListResp resp) {
        if (resp != null && resp.list != null) {
            pendingAds = resp.list;
            if (adapter == null) {
                return;
            }
            // Goes through the page adapter's setAds, which resets the rebuild countdown and
            // refreshes the pager.
            adapter.setAds(resp.list);
        }
    }

    @Override
    public com.alibaba.android.vlayout.LayoutHelper createLayoutHelper() {
        // Linear helper for the one banner row.
        return new com.alibaba.android.vlayout.layout.LinearLayoutHelper();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new WisdomBannerViewHolder(inflater.inflate(R.layout.item_wisdom_banner, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof WisdomBannerViewHolder) {
            WisdomBannerViewHolder viewHolder = (WisdomBannerViewHolder) holder;
        }
    }

    @Override
    public int getItemCount() {
        // Always a single row; the ads are paged inside it.
        return 1;
    }

    class WisdomBannerViewHolder extends BaseViewHolder2 {

        private ViewPager viewPager;
        private CirclePageIndicator indicator;

        public WisdomBannerViewHolder(View itemView) {
            super(itemView);

            viewPager = (ViewPager) itemView.findViewById(R.id.viewpager);
            indicator = (CirclePageIndicator) itemView.findViewById(R.id.indicator);

            // Each new holder replaces the stored adapter with one on the latest ads, so setAds
            // only reaches the newest pager.
            adapter = new WisdomBannerPagerAdapter(pendingAds);
            viewPager.setAdapter(adapter);
            indicator.setViewPager(viewPager);
        }
    }

    class WisdomBannerPagerAdapter extends PagerAdapter implements View.OnClickListener {

        /**
         * Unlike the recommendation banner, there is no page cap: every ad gets a page, and a null
         * list gives none.
         */
        private List<AdListResp.AdItem> ads;

        public WisdomBannerPagerAdapter(List<AdListResp.AdItem> ads) {
            this.ads = ads;
        }

        public void setAds(List<AdListResp.AdItem> ads) {
            this.ads = ads;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // Three ads give three pages. A null or empty list gives zero, so no page is
            // instantiated.
            return ads == null ? 0 : ads.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = View.inflate(context, R.layout.item_image_cate, null);

            ImageView image = (ImageView) view.findViewById(R.id.cate_image);
            // Full width and a fixed 203 dp height, the same size as the recommendation banner
            // pages.
            image.setLayoutParams(new FrameLayout.LayoutParams(-1, (int) AppConfig.dpToPx(203f)));

            if (ads != null) {
                // The ad's ad_url is used directly as the image address. An empty or null one
                // shows the bg_item background instead.
                String adUrl = ads.get(position).ad_url;
                if (TextUtils.isEmpty(adUrl)) {
                    image.setBackgroundResource(R.drawable.bg_item);
                } else {
                    ImageLoader.loadImage(image, context, adUrl);
                }
                // The ad object becomes the tag that ViewTagRouter reads in onClick.
                view.setTag(ads.get(position));
            }

            view.setOnClickListener(this);
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public void onClick(View v) {
            ViewTagRouter.routeTagClick(v);
        }

        /**
         * Pages still to report as gone after the latest change. It is reset to the new count on
         * each notify.
         */
        private int pendingCount = 0;

        @Override
        public void notifyDataSetChanged() {
            // Set before the superclass call, because the pager asks getItemPosition about its
            // held pages during that call. With five ads, the next five answers are POSITION_NONE.
            pendingCount = getCount();
            super.notifyDataSetChanged();
        }

        // After a data change, report every existing page as gone so the pager rebuilds them
        @Override
        public int getItemPosition(Object object) {
            if (pendingCount > 0) {
                --pendingCount;
                return POSITION_NONE;
            }
            // Once the countdown is spent, the PagerAdapter default applies, which treats the page
            // as unchanged.
            return super.getItemPosition(object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's key object is its own root view, as returned by instantiateItem.
            return view == object;
        }
    }
}

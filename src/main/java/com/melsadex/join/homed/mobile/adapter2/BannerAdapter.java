/*
 * Shows one home-page row holding a swipeable banner of up to four recommended items. The outer
 * adapter always reports a single row, and its holder builds a ViewPager with an inner page
 * adapter. The holder wires that pager to a circle indicator and, when one is set, to the
 * pull-to-refresh layout. Lists arrive through setRecommendList, which keeps them in pendingItems
 * and pushes them into the current page adapter or leaves them for the next holder. Each page is
 * an image view tagged with its item, with clicks handed to ViewTagRouter. After every data change
 * the page adapter reports all pages as gone, so the pager rebuilds them.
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
import com.melsadex.join.homed.entity.RecommendData;
import com.melsadex.join.homed.format.TimeUtil;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.adapter.base.BaseViewHolder2;
import com.melsadex.join.homed.mobile.adapter.base.HomeBaseAdapter;
import com.melsadex.join.homed.mobile.log.ImageLoader;
import com.melsadex.join.homed.mobile.log.Logger;
import com.melsadex.join.homed.mobile.log.ViewTagRouter;
import com.melsadex.join.homed.mobile.widget.CirclePageIndicator;

import in.srain.cube.views.ptr.PtrHTFrameLayout;

import java.util.List;

public class BannerAdapter extends HomeBaseAdapter {

    /**
     * Page adapter of the most recently created holder. It stays null until the first holder
     * exists, and setRecommendList uses that null to decide between pushing the list now and only
     * storing it.
     */
    private BannerPagerAdapter bannerAdapter;
    /**
     * Read only in the holder constructor, so it must be set before the banner row is first
     * created to reach the pager.
     */
    private PtrHTFrameLayout refreshLayout;

    public BannerAdapter(Context context) {
        super(context);
    }

    public void setRefreshLayout(PtrHTFrameLayout refreshLayout) {
        this.refreshLayout = refreshLayout;
    }

    /** The latest pages delivered; a newly made banner holder starts with them. */
    private List<RecommendData.RecommendInfo> pendingItems;

    /**
     * A null or empty list is ignored, so the banner keeps the pages it already shows. A list that
     * comes before the list is first laid out waits for BannerViewHolder.
     */
    public void setRecommendList(List<RecommendData.RecommendInfo> items) {
        if (items != null && items.size() > 0) {
            pendingItems = items;
            if (bannerAdapter == null) {
                return;
            }
            // Goes through the page adapter's setItems, which also arms the page rebuild in
            // getItemPosition.
            bannerAdapter.setItems(items);
        }
    }

    @Override
    public com.alibaba.android.vlayout.LayoutHelper createLayoutHelper() {
        // A plain linear helper is enough, since the adapter has only the one banner row.
        return new com.alibaba.android.vlayout.layout.LinearLayoutHelper();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new BannerViewHolder(inflater.inflate(R.layout.layout_banner, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof BannerViewHolder) {
            BannerViewHolder viewHolder = (BannerViewHolder) holder;

        }
    }

    @Override
    public int getItemCount() {
        // Always one row: the whole banner is a single item, and paging happens inside its
        // ViewPager.
        return 1;
    }

    class BannerViewHolder extends BaseViewHolder2 {
        private ViewPager bannerPager;
        private CirclePageIndicator pageIndicator;

        public BannerViewHolder(View itemView) {
            super(itemView);
            bannerPager = (ViewPager) itemView.findViewById(R.id.viewpager);
            pageIndicator = (CirclePageIndicator) itemView.findViewById(R.id.indicator);

            // Each new holder replaces the stored pager adapter with one holding the latest pages,
            // so setRecommendList only reaches the newest pager.
            bannerAdapter = new BannerPagerAdapter(pendingItems);
            bannerPager.setAdapter(bannerAdapter);
            pageIndicator.setViewPager(bannerPager);

            // The pager is handed over only when a refresh layout was supplied before this holder
            // was made.
            if (refreshLayout != null)
                refreshLayout.setViewPager(bannerPager);
        }
    }

    class BannerPagerAdapter extends PagerAdapter implements View.OnClickListener {

        /**
         * Null until a list arrives. It may also hold fewer than four entries, which getCount caps
         * against.
         */
        private List<RecommendData.RecommendInfo> items;

        public BannerPagerAdapter(List<RecommendData.RecommendInfo> items) {
            this.items = items;
        }

        /**
         * Replaces the list and calls the overridden notifyDataSetChanged, which resets the
         * countdown used by getItemPosition.
         */
        public void setItems(List<RecommendData.RecommendInfo> items) {
            this.items = items;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // At most four pages are reported, and never more than items holds. While items is
            // null, four pages are inflated without an image or tag.
            return items == null ? 4 : Math.min(4, items.size());
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Pages are keyed by their own root view, which is what instantiateItem returns.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // With three items getCount is 3, so only positions 0 to 2 are ever requested here.
            View view = View.inflate(context, R.layout.item_image_cate, null);

            ImageView image = (ImageView) view.findViewById(R.id.cate_image);
            // Width matches the parent (-1), and height is a fixed 203 dp converted to pixels.
            image.setLayoutParams(new FrameLayout.LayoutParams(-1, (int) AppConfig.dpToPx(203f)));

            if (items != null) {
                String url;
                // Type 1 items use the realtime poster URL with a compact current-date query
                // appended, so the URL changes whenever that date string changes. Other types use
                // the plain poster URL.
                if (items.get(position).getType() == 1) {
                    url = items.get(position).getPoster_list().getRealtimePostUrlBySize(AppConfig.posterSizeLarge)
                            + "?time=" + TimeUtil.formatCompactDate(System.currentTimeMillis());
                } else {
                    url = items.get(position).getPoster_list().getPostUrlBySize(AppConfig.posterSizeLarge);
                }
                Logger.log("url:" + url);
                // With no URL, the page shows the bg_item background instead of loading an image.
                if (TextUtils.isEmpty(url)) {
                    image.setBackgroundResource(R.drawable.bg_item);
                } else {
                    ImageLoader.loadImage(image, context, url);
                }
                // onClick hands the view to ViewTagRouter, which receives this item as the tag.
                // Pages built while items is null carry no tag.
                view.setTag(items.get(position));
            }

            // The adapter itself is the single listener for every page.
            view.setOnClickListener(this);
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the view that instantiateItem added, so the container holds only the pages
            // the pager still keeps.
            container.removeView((View) object);
        }

        @Override
        public void onClick(View v) {
            ViewTagRouter.routeTagClick(v);
        }

        /**
         * How many more getItemPosition calls should answer POSITION_NONE. It is set to the page
         * count on each data change and counted down to zero.
         */
        private int pendingCount = 0;

        @Override
        public void notifyDataSetChanged() {
            // Taken before the superclass call, because the pager asks getItemPosition about each
            // page it holds during that call. With four items it becomes 4, so the next four
            // answers are POSITION_NONE.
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

    }
}

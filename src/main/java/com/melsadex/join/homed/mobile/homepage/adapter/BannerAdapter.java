/*
 * Feeds a list of program items into a single Banner widget. bindBannerItems turns each item into
 * a title, an image URL and a label code held in three parallel lists, and routes banner clicks
 * back to an ItemClickListener with the clicked item. The adapter also records the banner page
 * when the row is detached from the window and restores it on reattach, so scrolling the row away
 * and back keeps the current page.
 */
package com.melsadex.join.homed.mobile.homepage.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.LayoutHelper;
import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.entity.ProgramListObject;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.homepage.listener.ItemClickListener;
import com.melsadex.join.homed.mobile.log.Logger;
import com.melsadex.join.homed.mobile.widget.Banner;

import java.util.ArrayList;
import java.util.List;

public class BannerAdapter extends DelegateAdapter.Adapter {
    private LayoutHelper layoutHelper;
    private List<ProgramListObject.ProgramListItem> items;
    /**
     * Last banner page seen on detach, kept on the adapter so it outlives any one holder; 0 means
     * nothing to restore.
     */
    private int lastItemIndex = 0;
    private boolean autoScroll;
    private Context context;
    // Banner视图项的点击事件
    private ItemClickListener<ProgramListObject.ProgramListItem> listener;

    public BannerAdapter(Context context, LayoutHelper layoutHelper, List<ProgramListObject.ProgramListItem> items, boolean autoScroll) {
        this.layoutHelper = layoutHelper;
        this.context = context;
        // The list reference is stored as given; binding and clicks read it at the time they run.
        this.items = items;
        this.autoScroll = autoScroll;
    }

    public void setListener(ItemClickListener<ProgramListObject.ProgramListItem> listener) {
        this.listener = listener;
    }

    @Override
    public LayoutHelper onCreateLayoutHelper() {
        return layoutHelper;
    }

    public BannerViewHolder createBannerViewHolder(ViewGroup parent, int viewType) {
        return new BannerViewHolder(LayoutInflater.from(context).inflate(R.layout.home_page_recycler_item_banner_section, parent, false));
    }

    public void bindBannerItems(BannerViewHolder holder, int position) {
        // 添加Banner数据
        // 标题
        List<String> titles = new ArrayList<>();
        // 图片地址
        List<String> imageUrls = new ArrayList<>();
        // 标签类型
        List<Integer> labels = new ArrayList<>();
        // Each item adds exactly one entry to each of the three lists, so index i in every list
        // and in items refers to the same program; the click handler relies on this.
        for (ProgramListObject.ProgramListItem item : items) {
            titles.add(item.getName());
            // Items with id "0" take their image URL from the tag's string form; a null or empty
            // tag adds "" so the lists stay aligned.
            if ("0".equals(item.getId())) {
                if (item.getTag() != null) {
                    if (!TextUtils.isEmpty(item.getTag().toString())) {
                        imageUrls.add(item.getTag().toString());
                    }else {
                        imageUrls.add("");
                    }
                }else {
                    imageUrls.add("");
                }
            } else {
                // For other items, type 1 uses the real-time poster URL and any other type the
                // regular one, both at AppConfig.posterSizeLarge.
                if (item.getType() == 1) {
                    imageUrls.add(item.getPoster_list().getRealtimePostUrlBySize(AppConfig.posterSizeLarge));
                }else {
                    imageUrls.add(item.getPoster_list().getPostUrlBySize(AppConfig.posterSizeLarge));
                }
            }

            // 添加标签
            if (item.getIs_purchased() == 0) {
                labels.add(2);
            }else {
                if (item.getType() == 4 || item.isAddLookbackCorner()) {
                    labels.add(1);
                }else if(item.getType() == 21){
                    labels.add(3);
                }else {
                    labels.add(0);
                }
            }
        }
        holder.banner.setData(titles, imageUrls, labels);
        holder.banner.setOnBannerListener(new Banner.OnBannerListener() {
            @Override
            public void onBannerClick(int position) {
                // The banner position indexes items directly, relying on the one-to-one lists
                // built above.
                ProgramListObject.ProgramListItem item = items.get(position);
                if (BannerAdapter.this.listener != null) {
                    // No view is passed, and the item's top label goes along as the last argument.
                    BannerAdapter.this.listener.onItemClick(null, position, item, item.getTopLabel());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null or empty list yields no row, so bindBannerItems is only reached with at least one
        // item.
        return items != null && items.size() > 0 ? 1 : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindBannerItems((BannerViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createBannerViewHolder(parent, viewType);
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        restoreScrollPosition((BannerViewHolder) holder);
    }

    public void restoreScrollPosition(BannerViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        Logger.log("onViewAttachedToWindow lastItemIndex:" + lastItemIndex);
        // Page 0 is skipped, leaving the banner on whatever page it shows after binding.
        if (lastItemIndex > 0) {
            holder.banner.setCurrentItem(lastItemIndex);
        }
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        saveScrollPosition((BannerViewHolder) holder);
    }

    public void saveScrollPosition(BannerViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        // Read as the view leaves the window so restoreScrollPosition can return to this page on
        // the next attach.
        lastItemIndex = holder.banner.getCurrentItem();
        Logger.log("onViewDetachedFromWindow lastItemIndex:" + lastItemIndex);
    }

    @Override
    public int getItemViewType(int position) {
        return 10001;
    }

    class BannerViewHolder extends RecyclerView.ViewHolder {
        Banner banner;

        public BannerViewHolder(View view) {
            super(view);
            banner = (Banner) view.findViewById(R.id.banner);
        }
    }
}

/*
 * Lays out app modules as a four-column grid of icon-and-name tiles on a colored background.
 * setItems replaces the list and refreshes the whole grid. Until a list arrives, eight unbound
 * placeholder tiles fill the space, and each bound tile carries its module as the view tag.
 */
package com.melsadex.join.homed.mobile.adapter2;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.adapter.base.BaseViewHolder2;
import com.melsadex.join.homed.mobile.adapter.base.HomeBaseAdapter;
import com.melsadex.join.homed.mobile.bean.AppModuleItem;
import com.melsadex.join.homed.mobile.log.ImageLoader;

import java.util.List;

public class CategoryAdapter extends HomeBaseAdapter {

    private List<AppModuleItem> items;
    private com.alibaba.android.vlayout.layout.GridLayoutHelper layoutHelper;

    public CategoryAdapter(Context context) {
        super(context);
    }

    public void setItems(List<AppModuleItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public com.alibaba.android.vlayout.LayoutHelper createLayoutHelper() {
        // Four columns, with 1 dp gaps between tiles and 5 dp padding above and below the block.
        // Each value is converted to pixels and truncated to int.
        layoutHelper = new com.alibaba.android.vlayout.layout.GridLayoutHelper(4);
        layoutHelper.setVGap((int) AppConfig.dpToPx(1f));
        layoutHelper.setHGap((int) AppConfig.dpToPx(1f));
        layoutHelper.setPaddingBottom((int) AppConfig.dpToPx(5f));
        layoutHelper.setPaddingTop((int) AppConfig.dpToPx(5f));
        // With auto-expand off, a last row with fewer than four tiles keeps the normal tile width
        // instead of stretching to fill the row.
        layoutHelper.setAutoExpand(false);
        // Background color for the whole grid area, taken from the color_e resource.
        layoutHelper.setBgColor(context.getResources().getColor(R.color.color_e));
        return layoutHelper;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CategoryViewHolder(inflater.inflate(R.layout.item_category, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof CategoryViewHolder) {
            CategoryViewHolder viewHolder = (CategoryViewHolder) holder;
            // items.get(position) relies on getItemCount matching items.size() once a list is set.
            // With no list, the placeholders keep their layout defaults.
            if (items != null) {
                AppModuleItem item = items.get(position);
                ImageLoader.loadImage(viewHolder.icon, context, item.appModulePicture);
                // The cast requires the name view to sit in a LinearLayout. Its params are changed
                // in place to give a 5 dp top margin.
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) viewHolder.name.getLayoutParams();
                params.topMargin=(int)AppConfig.dpToPx(5f);
                viewHolder.name.setText(item.getAppModuleName());
                viewHolder.itemView.setTag(item);
            }
        }
    }

    @Override
    public int getItemCount() {
        if (items == null) {
            // Eight placeholders, two full rows of four, fill the grid before data arrives.
            return 8;
        }
        return items.size();
    }

    class CategoryViewHolder extends BaseViewHolder2 {
        private ImageView icon;
        private TextView name;

        public CategoryViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.iv_cate_icon);
            name = (TextView) itemView.findViewById(R.id.tv_cate_name);
        }
    }
}

/*
 * Shows a four-column grid of category icons for a home-page section, filled from a list of
 * WisdomCircleItem. Until setItems supplies a list, the grid reports eight cells and binds nothing
 * to them; after that it shows one cell per item. Each bound cell gets its picture, its name, and
 * the item as the view's tag, which the click handling in BaseViewHolder2 passes on.
 */
package com.melsadex.join.homed.mobile.adapter2;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.android.vlayout.LayoutHelper;
import com.alibaba.android.vlayout.layout.GridLayoutHelper;
import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.adapter.base.BaseViewHolder2;
import com.melsadex.join.homed.mobile.adapter.base.HomeBaseAdapter;
import com.melsadex.join.homed.mobile.bean.WisdomCircleObj;
import com.melsadex.join.homed.mobile.log.ImageLoader;

import java.util.List;

/**
 * 单纯的8个标签的图标Adapter
 */
public class CategoryAdapter2 extends HomeBaseAdapter {
    private List<WisdomCircleObj.WisdomCircleItem> items;
    private GridLayoutHelper layoutHelper;

    public CategoryAdapter2(Context context) {
        super(context);

    }

    public void setItems(List<WisdomCircleObj.WisdomCircleItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * Overrides onCreateLayoutHelper directly, so HomeBaseAdapter's createLayoutHelper is not
     * used. The helper is rebuilt and kept in layoutHelper on each call, with 1dp gaps between
     * cells and 10dp padding above and below, on the color_e background.
     */
    @Override
    public LayoutHelper onCreateLayoutHelper() {
        layoutHelper = new GridLayoutHelper(4);
        layoutHelper.setVGap((int) AppConfig.dpToPx(1));
        layoutHelper.setHGap((int) AppConfig.dpToPx(1));
        layoutHelper.setPaddingBottom((int) AppConfig.dpToPx(10));
        layoutHelper.setPaddingTop((int) AppConfig.dpToPx(10));
        layoutHelper.setAutoExpand(false);
        layoutHelper.setBgColor(context.getResources().getColor(R.color.color_e));
        return layoutHelper;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CategoryHolder(inflater.inflate(R.layout.item_category, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof CategoryHolder) {
            CategoryHolder holder1 = (CategoryHolder) holder;
            if (items != null) {
                WisdomCircleObj.WisdomCircleItem wisdomCircleItem = items.get(position);
                ImageLoader.loadImage(holder1.icon, context, wisdomCircleItem.wisdomCirclePicture);
                // The item named 更多 gets a 20dp icon and every other item a 50dp one. Both
                // branches set the size because holders are recycled, so a cell that last showed
                // the small icon would otherwise keep that size for the next item.
                if("更多".equals(wisdomCircleItem.wisdomCircleName)){
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder1.icon.getLayoutParams();
                    layoutParams.height = (int) AppConfig.dpToPx(20);
                    layoutParams.width = (int) AppConfig.dpToPx(20);
                    holder1.icon.setLayoutParams(layoutParams);
                }else {
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder1.icon.getLayoutParams();
                    layoutParams.height = (int) AppConfig.dpToPx(50);
                    layoutParams.width = (int) AppConfig.dpToPx(50);
                    holder1.icon.setLayoutParams(layoutParams);
                }
                holder1.label.setText(wisdomCircleItem.wisdomCircleName);
                // With no listener on the holder, a click passes this view, and so this item, on
                // to ViewTagRouter.
                holder1.itemView.setTag(wisdomCircleItem);
            }
        }
    }

    @Override
    public int getItemCount() {
        // Before setItems the grid still takes eight cells, which onBindViewHolder leaves unbound;
        // an empty list gives no cells.
        return  items == null ? 8 : items.size();
    }

    class CategoryHolder extends BaseViewHolder2 {
        private ImageView icon;
        private TextView label;

        public CategoryHolder(View view) {
            super(view);
            icon = (ImageView) view.findViewById(R.id.iv_cate_icon);
            label = (TextView) view.findViewById(R.id.tv_cate_name);
        }
    }
}

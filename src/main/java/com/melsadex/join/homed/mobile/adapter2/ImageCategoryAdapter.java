/*
 * Shows exactly three image tiles in one row, each picturing an app module, with a badge shown for
 * modules in status 4. Items come from setItems; tiles beyond the list, and all three tiles before
 * a list arrives, stay unbound. A click on a tile tagged with a module labeled 3044 stores that
 * label under the jump_lable preference and asks the click listener for tab 1. Every other click
 * falls to the base holder's handling.
 */
package com.melsadex.join.homed.mobile.adapter2;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.mobile.MainActivity;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.adapter.base.BaseViewHolder2;
import com.melsadex.join.homed.mobile.adapter.base.HomeBaseAdapter;
import com.melsadex.join.homed.mobile.bean.AppModuleItem;
import com.melsadex.join.homed.mobile.log.ImageLoader;

import java.util.List;

public class ImageCategoryAdapter extends HomeBaseAdapter {

    private List<AppModuleItem> items;
    /**
     * Optional and read only for the label-3044 tile. With a null listener, that click only stores
     * the preference.
     */
    private MainActivity.TitleBarListener clickListener;

    public ImageCategoryAdapter(Context context) {
        super(context);
    }

    public void setItems(List<AppModuleItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void setClickListener(MainActivity.TitleBarListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public com.alibaba.android.vlayout.LayoutHelper createLayoutHelper() {
        // Three columns, so the three tiles share one row.
        return new com.alibaba.android.vlayout.layout.GridLayoutHelper(3, 1);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ImageCategoryViewHolder(inflater.inflate(R.layout.item_image_cate, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Nothing is bound until items is set, and tiles past the end of the list stay unbound,
        // because getItemCount is fixed at three.
        if (holder instanceof ImageCategoryViewHolder && items != null && position < items.size()) {
            AppModuleItem item = items.get(position);
            ImageCategoryViewHolder viewHolder = (ImageCategoryViewHolder) holder;
            ImageLoader.loadImage(viewHolder.image, context, item.appModulePicture);
            // Status 4 shows the badge. Any other status hides it with INVISIBLE, so it still
            // takes its layout space.
            if (item.getAppModuleStatus() == 4) {
                viewHolder.developingBadge.setVisibility(View.VISIBLE);
            } else {
                viewHolder.developingBadge.setVisibility(View.INVISIBLE);
            }
            ((FrameLayout.LayoutParams) viewHolder.image.getLayoutParams()).height = (int) AppConfig.dpToPx(90f);
            viewHolder.itemView.setTag(item);
        }
    }

    @Override
    public int getItemCount() {
        return 3;
    }

    class ImageCategoryViewHolder extends BaseViewHolder2 {
        private ImageView image;
        private ImageView developingBadge;

        public ImageCategoryViewHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.cate_image);
            developingBadge = (ImageView) itemView.findViewById(R.id.developing);
        }

        @Override
        public void onClick(View v) {
            if (v.getTag() instanceof AppModuleItem) {
                // Module 3044 is stored as the jump target and handled by switching tabs
                if (((AppModuleItem) v.getTag()).appModuleLable == 3044) {
                    // The preference is written before the tab request, so it is already stored
                    // when the listener runs.
                    com.zejian.emotionkeyboard.utils.SharedPreferencedUtils.setInteger(v.getContext(), "jump_lable", 3044);
                    if (clickListener != null) {
                        clickListener.onTabRequested(1);
                    }
                } else {
                    // Modules with any other label fall back to the base holder's click handling.
                    super.onClick(v);
                }
            } else {
                // Views without a module tag, such as tiles never bound, also take the base
                // handling.
                super.onClick(v);
            }
        }
    }
}

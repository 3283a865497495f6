/*
 * Shows a three-cell image row for a home-page section. The count is fixed at three whatever list
 * setItems gives, and only the positions that the list covers are bound with a picture and the
 * item as the view's tag. A click on a cell whose tag is an item of type 10 goes to the
 * ItemClickListener from setItemListener. Any other click follows BaseViewHolder2, where a set
 * listener's onViewReady, or else ViewTagRouter, takes it.
 */
package com.melsadex.join.homed.mobile.adapter2;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alibaba.android.vlayout.LayoutHelper;
import com.alibaba.android.vlayout.layout.GridLayoutHelper;
import com.melsadex.join.homed.mobile.MainActivity;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.adapter.base.BaseViewHolder2;
import com.melsadex.join.homed.mobile.adapter.base.HomeBaseAdapter;
import com.melsadex.join.homed.mobile.bean.AppModuleItem;
import com.melsadex.join.homed.mobile.bean.WisdomCircleObj;
import com.melsadex.join.homed.mobile.homepage.listener.ItemClickListener;
import com.melsadex.join.homed.mobile.log.ImageLoader;
import com.melsadex.join.homed.mobile.log.Logger;

import java.util.List;

/**
 * 三个图片分类的Adapter
 */
public class ImageCateAdapter extends HomeBaseAdapter {
    private ItemClickListener<WisdomCircleObj.WisdomCircleItem> itemListener;
    private MainActivity.TitleBarListener tabListener;

    public void setItems(List<WisdomCircleObj.WisdomCircleItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    private List<WisdomCircleObj.WisdomCircleItem> items;

    public ImageCateAdapter(Context context) {
        super(context);
    }

    public void setItemListener(ItemClickListener<WisdomCircleObj.WisdomCircleItem> listener){
        this.itemListener = listener;
    }

    /**
     * Three columns; the helper is made here rather than through createLayoutHelper.
     */
    @Override
    public LayoutHelper onCreateLayoutHelper() {
        return new GridLayoutHelper(3, 1);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ImageCateHolder(inflater.inflate(R.layout.item_image_cate, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ImageCateHolder) {
            // Before setItems, and past the end of a shorter list, the cells stay blank.
            if(items == null || position >= items.size()){
                return ;
            }
            WisdomCircleObj.WisdomCircleItem wisdomCircleItem = items.get(position);
            ImageCateHolder holder2 = (ImageCateHolder) holder;
            ImageLoader.loadImage(holder2.image, context, wisdomCircleItem.wisdomCirclePicture);
            holder2.itemView.setTag(wisdomCircleItem);
        }
    }

    @Override
    public int getItemCount() {
        // Fixed at three, so a list of five shows only its first three items, and a list of two
        // leaves the third cell blank.
        return 3;
    }

    class ImageCateHolder extends BaseViewHolder2 {
        private ImageView image;

        public ImageCateHolder(View view) {
            super(view);
            image = (ImageView) view.findViewById(R.id.cate_image);
        }

        @Override
        public void onClick(View v) {
            Logger.log("onItemClick");
            if(v.getTag() instanceof  WisdomCircleObj.WisdomCircleItem){
                WisdomCircleObj.WisdomCircleItem item = (WisdomCircleObj.WisdomCircleItem)v.getTag();
                Logger.log("is WisdomCircleItem "+item.wisdomCircleName+"-"+item.type);
                // Type 10 items are handled only by itemListener, always reported with position 0
                // and an empty string. If no listener is set, the click ends here instead of being
                // routed.
                if(item.type == 10) {
                    if (itemListener != null) {
                        itemListener.onItemClick(v, 0, item, "");
                    }
                    return;
                }
            }
            super.onClick(v);
        }

        @Override
        public void onViewReady(View view) {
            // Only a view tagged with an AppModuleItem whose appModuleLable is 3044 takes this
            // path: that value is stored under jump_lable in shared preferences, and tab 1 is
            // requested if a tabListener is set. Other views fall to the base onViewReady.
            if(view.getTag() instanceof AppModuleItem&& (((AppModuleItem) view.getTag()).appModuleLable == 3044)){
                com.zejian.emotionkeyboard.utils.SharedPreferencedUtils.setInteger(view.getContext(), "jump_lable", 3044);
                if(tabListener != null){
                    tabListener.onTabRequested(1);
                }
                Log.i("ImageCateHolder","1111111");
            }else {
                super.onViewReady(view);
            }
        }
    }
}

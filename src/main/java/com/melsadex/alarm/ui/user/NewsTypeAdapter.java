/*
 * Binds news type items into a horizontal row of fixed-width cells, each showing the item's name
 * and an icon. The icon is picked by the row's position, not by the item. The cell width is
 * computed once, in the constructor, from the screen width.
 */
package com.melsadex.alarm.ui.user;

import android.support.v7.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.melsadex.alarm.R;
import com.melsadex.alarm.bean.NewsTypeItem;
import com.melsadex.join.homed.util.ScreenUtils;

import java.util.List;

public class NewsTypeAdapter extends BaseQuickAdapter<NewsTypeItem, BaseViewHolder> {
    // Four items share the screen width.
    private int columnWidth;
    public NewsTypeAdapter(List<NewsTypeItem> data) {
        super(R.layout.snow_recycler_item_alarm_type, data);
        // Integer division drops the remainder; a 1080 px screen gives 270 px per cell, and a 1081
        // px screen gives 270 as well.
        this.columnWidth = ScreenUtils.getScreenWidth()/4;
    }

    protected void bindItem(BaseViewHolder holder, NewsTypeItem item){
        holder.setText(R.id.tv_alarm_name,item.name);
        // Because the icon depends on position, reordering the data changes the names but leaves
        // the icons where they are.
        holder.setImageResource(R.id.img_alarm,iconForPosition(holder.getLayoutPosition()));

        // The cast assumes that the item view's layout params are RecyclerView.LayoutParams, which
        // holds once the adapter is attached to a RecyclerView.
        RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
        lp.width = columnWidth;
        holder.itemView.setLayoutParams(lp);
    }

    /**
     * Positions 0 to 3 each map to their own icon; any other position, such as a fifth item, falls
     * back to the same icon as position 0.
     */
    private int iconForPosition(int pos){
        if(pos==0){
            return R.drawable.column_icon_xcjj;
        }else if(pos == 1){
            return R.drawable.column_icon_swgk;
        }else if(pos==2){
            return R.drawable.column_icon_aqzs;
        }else if(pos==3){
            return R.drawable.column_icon_xxtz;
        }
        return R.drawable.column_icon_xcjj;
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, NewsTypeItem item) {
        bindItem(baseViewHolder,item);
    }
}

/*
 * Binds alarm-type entries into a horizontal strip, showing each entry's name and an icon chosen
 * from keywords in that name. Every cell is forced to a quarter of the screen width, so four cells
 * fit across.
 */
package com.melsadex.alarm.ui.user;

import android.support.v7.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.melsadex.alarm.R;
import com.melsadex.alarm.data.alarm.AlarmTypeResponse;
import com.melsadex.join.homed.util.ScreenUtils;

import java.util.List;

public class AlarmTypeAdapter extends BaseQuickAdapter<AlarmTypeResponse.AlarmTypeInfo, BaseViewHolder> {

    /**
     * Cell width in pixels, fixed once at construction from the screen width at that moment.
     */
    private int itemWidth;

    public AlarmTypeAdapter(List<AlarmTypeResponse.AlarmTypeInfo> data) {
        super(R.layout.snow_recycler_item_alarm_type, data);
        // With a 1080-pixel-wide screen each cell is 270 pixels; integer division drops any
        // remainder.
        itemWidth = ScreenUtils.getScreenWidth() / 4; // 一屏显示 4 项
    }

    @Override
    protected void convert(BaseViewHolder helper, AlarmTypeResponse.AlarmTypeInfo item) {
        bindInfo(helper, item);
    }

    protected void bindInfo(BaseViewHolder helper, AlarmTypeResponse.AlarmTypeInfo item) {
        helper.setText(R.id.tv_alarm_name, item.getName());
        helper.setImageResource(R.id.img_alarm, iconForName(item.getName()));
        // The cast assumes the item view is a RecyclerView child, and setting the params back is
        // what applies the new width.
        RecyclerView.LayoutParams llp = (RecyclerView.LayoutParams) helper.itemView.getLayoutParams();
        llp.width = itemWidth;
        helper.itemView.setLayoutParams(llp);
    }

    /**
     * Keywords are tested in a fixed order and the first match wins, so a name holding both 火 and
     * 家庭 gets the fire icon. A name with no keyword falls back to the security icon, and name must
     * not be null.
     */
    private int iconForName(String name) {
        int res = R.drawable.ic_alarm_security;
        if (name.contains("火")) {
            res = R.drawable.ic_alarm_fire;
        } else if (name.contains("治安")) {
            res = R.drawable.ic_alarm_security;
        } else if (name.contains("盗窃")) {
            res = R.drawable.ic_alarm_theft;
        } else if (name.contains("家庭")) {
            res = R.drawable.ic_alarm_household;
        }
        return res;
    }
}

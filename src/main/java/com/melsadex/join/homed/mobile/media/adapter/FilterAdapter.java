/*
 * Renders filter labels in a BaseQuickAdapter and tracks which one is selected through each
 * FilterBean's own select flag. renderItem draws the selected entry as a white rounded chip with a
 * theme-colored outline and leaves the rest without a background. selectItem rewrites the flags
 * across the whole data list so that only the chosen position stays flagged, then redraws every
 * row.
 */
package com.melsadex.join.homed.mobile.media.adapter;

import android.graphics.drawable.GradientDrawable;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.application.BaseApplication;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.bean.FilterBean;
import com.melsadex.join.homed.util.DensityUtil;

import java.util.List;

public class FilterAdapter extends BaseQuickAdapter<FilterBean, BaseViewHolder> {
    public FilterAdapter(List<FilterBean> data) {
        super(R.layout.media_recycler_item_filter, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, FilterBean item) {
        renderItem(helper, item);
    }

    protected void renderItem(BaseViewHolder helper, FilterBean filterBean) {
        TextView tvFilter = helper.getView(R.id.tv_filter);
        tvFilter.setText(filterBean.name);

        if (filterBean.select) {
            tvFilter.setBackground(createSelectedBackground());
        } else {
            tvFilter.setBackground(null);
        }
    }

    /**
     * Returns early when the position is already selected, which skips a full redraw. An
     * out-of-range position makes getItem return null, and the loop then clears every flag because
     * no index matches.
     */
    public void selectItem(int position) {
        FilterBean filterBean = getItem(position);
        if (filterBean != null && filterBean.select) {
            return;
        }

        List<FilterBean> list = getData();
        for (int i = 0; i < list.size(); ++i) {
            list.get(i).select = i == position;
        }
        notifyDataSetChanged();
    }

    /**
     * Each selected bind gets its own drawable instance. The 1dp stroke and 16dp corner radius are
     * converted to pixels for the current screen density.
     */
    private GradientDrawable createSelectedBackground() {
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(BaseApplication.instance.getResources().getColor(R.color.white));
        shape.setStroke(DensityUtil.dpToPx(1f), BaseApplication.instance.getResources().getColor(AppConfig.themeColorRes));
        shape.setCornerRadius(DensityUtil.dpToPx(16f));
        return shape;
    }
}

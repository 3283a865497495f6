/*
 * Draws a row of filter labels from FilterBean items and supports picking a single one of them.
 * The label whose selected flag is set gets a rounded, outlined background. selectItem changes the
 * flags in the adapter's data and then refreshes every row, so the drawing always follows those
 * flags.
 */
package com.melsadex.join.mobile.live.adapter;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.application.BaseApplication;
import com.melsadex.join.homed.util.DensityUtil;
import com.melsadex.join.mobile.live.FilterBean;
import com.melsadex.join.mobile.live.R;

import java.util.List;

public class FilterAdapter extends BaseQuickAdapter<FilterBean, BaseViewHolder> {


    public FilterAdapter(List<FilterBean> data) {
        super(R.layout.bo_recycler_item_filter, data);

    }

    @Override
    protected void convert(BaseViewHolder helper, FilterBean item) {

        bindFilterItem(helper, item);
    }

    /**
     * A row that is not selected has its background cleared explicitly, because a recycled view
     * may still carry the outline from an earlier selected row.
     */
    protected void bindFilterItem(BaseViewHolder helper, FilterBean item){
        TextView textView = (TextView) helper.getView(R.id.tv_filter);
        textView.setText(item.name);
        if (item.selected){
            Drawable drawable = createSelectedBackground();
            textView.setBackground(drawable);
        }else{
            textView.setBackground(null);
        }
    }

    /**
     * Choosing the item that is already selected does nothing. Otherwise every item is cleared
     * except the one at currPosition. If getItem yields null for a position past the end, no index
     * matches and every item is cleared.
     */
    public void selectItem(int currPosition){
        FilterBean filterBean = getItem(currPosition);
        if (filterBean != null && filterBean.selected){
            return;
        }
        List<FilterBean> filterBeans = getData();
        for (int i=0; i<filterBeans.size(); i++){
            filterBeans.get(i).selected = i == currPosition;
        }
        notifyDataSetChanged();
    }


    /**
     * A new drawable is built on each bind: white fill, a 1dp border in the theme colour and 16dp
     * corners, with the dp values converted to pixels.
     */
    private GradientDrawable createSelectedBackground(){
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(BaseApplication.instance.getResources().getColor(R.color.white));
        gradientDrawable.setStroke(DensityUtil.dpToPx(1.0F), BaseApplication.instance.getResources().getColor(AppConfig.themeColorRes));
        gradientDrawable.setCornerRadius(DensityUtil.dpToPx(16.0F));
        return gradientDrawable;
    }
}

/*
 * Fills a grid of programme cards. Each card shows the introduction text, the name, a status
 * label, a count and a poster. The numeric status picks the label text, its text colour, the
 * visibility of the dot and the tint of the label background. BaseQuickAdapter calls convert for
 * each row, and convert hands the work to bindItem.
 */
package com.melsadex.join.mobile.live.adapter;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.entity.ProgramListObject;
import com.melsadex.join.mobile.live.R;

import java.util.List;

public class BoProgramAdapter extends BaseQuickAdapter<ProgramListObject.ProgramListItem, BaseViewHolder> {

    public BoProgramAdapter(List<ProgramListObject.ProgramListItem> data) {
        // Every row is inflated from bo_grid_item_recomend.
        super(R.layout.bo_grid_item_recomend, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, ProgramListObject.ProgramListItem item) {
        bindItem(helper, item);
    }

    protected void bindItem(BaseViewHolder helper, ProgramListObject.ProgramListItem item){
        helper.setText(R.id.tv_room_name, item.getAbstract_Introduction());
        helper.setText(R.id.tv_room_title, item.getName());

        // Status 0 means replay and shows the times-watched count. Status 1 means live and shows
        // online_num. Any other value shows the frozen label and, like replay, the times-watched
        // count.
        if (item.status == 0){
            helper.setGone(R.id.tv_dot, false);
            helper.setText(R.id.tv_status, "回放");
            helper.setText(R.id.tv_online_num, item.getShowTimes());
            helper.setText(R.id.tv_num_des, "人看过");

        }else if (item.status == 1){
            // In BaseQuickAdapter setGone(id, true) keeps the view visible, so only live rows show
            // the dot.
            helper.setGone(R.id.tv_dot, true);
            helper.setText(R.id.tv_status, "直播中");
            helper.setText(R.id.tv_online_num, item.online_num+"");
            helper.setText(R.id.tv_num_des, "人在看");

        }else {
            helper.setGone(R.id.tv_dot, false);
            helper.setText(R.id.tv_status, "冻结");
            helper.setText(R.id.tv_online_num, item.getShowTimes());
            helper.setText(R.id.tv_num_des, "人看过");

        }


        // Statuses 0 and 1 get orange or red label backgrounds with white text; every other status
        // gets the light grey background with black text.
        helper.setTextColor(R.id.tv_status, item.status == 0 || item.status == 1 ?
                ContextCompat.getColor(helper.itemView.getContext(), R.color.white):
                ContextCompat.getColor(helper.itemView.getContext(), R.color.black));


        View statusView = helper.getView(R.id.bo_label_layout);
        setLabelBackground(statusView, item.status);

        ImageView img = (ImageView) helper.getView(R.id.img);

        if (item.getPoster_list() != null){
            // Adding the current time as a query makes the address different on each bind, so
            // Glide's caches keyed on it miss and the poster loads again every time the row is
            // bound.
            Glide.with(img.getContext()).load(item.getPoster_list().getPostUrlBySize(AppConfig.posterSizeLarge) + "?time=" + System.currentTimeMillis()).
                    diskCacheStrategy(DiskCacheStrategy.SOURCE).into(img);
        }else {
            Glide.with(img.getContext()).load(R.drawable.bg_item).into(img);
        }

    }

    private void setLabelBackground(View labelView, int status){
        String statusColor = "#EEEEEE";
        if (status == 0){
            statusColor = "#F28300";

        }else if (status == 1){
            statusColor = "#F84622";
        }

        // The cast expects the layout's background to be a GradientDrawable; a null background is
        // left as it is.
        GradientDrawable drawable = (GradientDrawable) labelView.getBackground();
        if (drawable != null){
            // mutate gives this view its own drawable state, so tinting one label does not
            // recolour other views that share the same drawable resource.
            drawable.mutate();
            drawable.setColor(Color.parseColor(statusColor));
            labelView.setBackground(drawable);

        }

    }
}

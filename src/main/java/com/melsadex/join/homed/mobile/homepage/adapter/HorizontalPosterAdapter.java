/*
 * Binds program items to horizontal poster cards on top of BaseProgramAdapter, which supplies item
 * lookup, inflation and the bindItem callback. getCustomViewType picks one of two view types per
 * item, and newHolder inflates the matching layout through getLayoutResId. bindItem fills the
 * title, status tip, poster, label badge and either a live progress bar or a description. Layout
 * choice reads AppStyleHelper's version and logo style every time.
 */
package com.melsadex.join.homed.mobile.homepage.adapter;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.android.vlayout.LayoutHelper;
import com.melsadex.join.homed.entity.ProgramListObject;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.log.ProgramHelper;
import com.melsadex.join.homed.mobile.widget.badge.ProgramFormat;
import com.melsadex.join.homed.style.AppStyleHelper;
import com.melsadex.join.homed.util.ImageLoader;

import java.util.List;

public class HorizontalPosterAdapter extends BaseProgramAdapter<ProgramListObject.ProgramListItem> {

    public HorizontalPosterAdapter(LayoutHelper layoutHelper, List<ProgramListObject.ProgramListItem> items) {
        super(layoutHelper, items);
    }

    private int getLayoutResId(int viewType) {
        // 10032 is the channel-with-logo type from getCustomViewType; "V2" picks the plain
        // big-logo layout and any other version the v1 one.
        if (viewType == 10032) {
            if ("V2".equalsIgnoreCase(AppStyleHelper.getInstance().getVersion())) {
                return R.layout.home_page_recycler_item_horizontal_poster_for_big_channel_logo;
            }else {
                return R.layout.home_page_recycler_item_horizontal_poster_v1_for_big_channel_logo;
            }
        } else {
            // Any other type, which getCustomViewType makes 10031, gets the ordinary horizontal
            // poster layout for the current version.
            return "V2".equalsIgnoreCase(AppStyleHelper.getInstance().getVersion()) ? R.layout.home_page_recycler_item_horizontal_poster : R.layout.home_page_recycler_item_horizontal_poster_v1;
        }
    }

    @Override
    public int getCustomViewType(int position) {
        ProgramListObject.ProgramListItem item = getItem(position);
        boolean isChannel = item.getType() == 1;
        // Channels (type 1) get the big-logo type only when the logo style is on; under
        // isNotLogoStyle a channel falls back to 10031 like any other item.
        if (isChannel && !AppStyleHelper.getInstance().isNotLogoStyle()) {
            return 10032;
        }else {
            return 10031;
        }
    }

    @Override
    public BaseHolder<ProgramListObject.ProgramListItem> newHolder(ViewGroup parent, int viewType) {
        return createPosterViewHolder(parent, viewType);
    }

    @Override
    protected void bindItem(BaseHolder<ProgramListObject.ProgramListItem> holder, ProgramListObject.ProgramListItem item, int position) {
        // Holders built here all come from createPosterViewHolder, so this returns early only when
        // some other holder class is passed in.
        if (!(holder instanceof HorizontalPosterViewHolder)) {
            return;
        }

        HorizontalPosterViewHolder viewHolder = (HorizontalPosterViewHolder) holder;
        viewHolder.titleView.setText(item.getName());
        // 设置状态标签
        viewHolder.tipView.setText(ProgramFormat.formatProgramStatus(item));
        // 获取海报地址
        String url = ProgramHelper.getPosterUrl(item.getPoster_list(), item.getType(), false, true);
        if (!TextUtils.isEmpty(url)) {
            ImageLoader.loadImage(url, viewHolder.poster);
        } else {
            ImageLoader.loadResourceImage(R.drawable.app_default_horizontal_poster, viewHolder.poster);
        }

        // Every branch sets the label's visibility, because a reused holder keeps what the
        // previous item left. Codes: unpurchased gives 2; otherwise type 4 or a lookback corner
        // gives 1, type 21 gives 3, and anything else hides the label.
        if (item.getIs_purchased() == 0) {
            viewHolder.labelView.setVisibility(View.VISIBLE);
            ProgramFormat.applyTag(viewHolder.labelView, 2);
        } else {
            if (item.getType() == 4 || item.isAddLookbackCorner()) {
                viewHolder.labelView.setVisibility(View.VISIBLE);
                ProgramFormat.applyTag(viewHolder.labelView, 1);
            }else if(item.getType() == 21){
                viewHolder.labelView.setVisibility(View.VISIBLE);
                ProgramFormat.applyTag(viewHolder.labelView, 3);
            }else {
                viewHolder.labelView.setVisibility(View.GONE);
            }
        }
        // Channels show a progress bar from ProgramHelper.getProgressPercent and the name of their
        // first pf_info entry, or "无节目信息" when that list is empty. Other items hide the bar and
        // show the abstract introduction, falling back to desc when it is empty.
        if (item.getType() == 1) {
            viewHolder.progressBar.setVisibility(View.VISIBLE);
            viewHolder.progressBar.setProgress(ProgramHelper.getProgressPercent(item));
            if (item.getPf_info().size() > 0) {
                // 设置描述信息
                viewHolder.descView.setText(item.getPf_info().get(0).getName());
            } else {
                viewHolder.descView.setText("无节目信息");
            }
        } else {
            viewHolder.progressBar.setVisibility(View.GONE);
            // 设置描述信息
            viewHolder.descView.setText(TextUtils.isEmpty(item.getAbstract_Introduction()) ? item.getDesc() : item.getAbstract_Introduction());
        }
    }

    public HorizontalPosterViewHolder createPosterViewHolder(ViewGroup parent, int viewType) {
        // viewType only chooses the layout; the holder then looks up the same view ids in either
        // one.
        View view = inflateItem(getLayoutResId(viewType), parent);
        return new HorizontalPosterViewHolder(view);
    }

    class HorizontalPosterViewHolder extends BaseHolder<ProgramListObject.ProgramListItem> {
        ImageView poster;
        ImageView playIcon;
        TextView tipView;
        ProgressBar progressBar;
        TextView descView;
        TextView labelView;
        TextView titleView;


        public HorizontalPosterViewHolder(View view) {
            super(view);
            poster = (ImageView) view.findViewById(R.id.img_poster);
            progressBar = (ProgressBar) view.findViewById(R.id.progressbar);
            labelView = (TextView) view.findViewById(R.id.tv_label);
            titleView = (TextView) view.findViewById(R.id.tv_name);
            playIcon = (ImageView) view.findViewById(R.id.img_play_icon);
            descView = (TextView) view.findViewById(R.id.tv_desc);
            tipView = (TextView) view.findViewById(R.id.tv_tip);
        }
    }
}

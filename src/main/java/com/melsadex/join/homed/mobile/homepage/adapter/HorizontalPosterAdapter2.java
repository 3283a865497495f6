/*
 * Binds program items into horizontal poster cards for a home page section, building on
 * BaseProgramAdapter, which asks newHolder for holders and bindItem for data. The card layout is
 * picked once in the constructor from the app style version, while bindItem checks the version
 * again to decide which description and icon to show. Each bind sets a poster image or default
 * drawable, a corner label, a progress bar for type 1 items and a description line. Paging is
 * switched off for this section.
 */
package com.melsadex.join.homed.mobile.homepage.adapter;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.android.vlayout.LayoutHelper;
import com.melsadex.join.homed.entity.PFinfo;
import com.melsadex.join.homed.entity.ProgramListObject;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.log.ProgramHelper;
import com.melsadex.join.homed.mobile.widget.badge.ProgramFormat;
import com.melsadex.join.homed.style.AppStyleHelper;
import com.melsadex.join.homed.util.ImageLoader;

import java.util.List;

public class HorizontalPosterAdapter2 extends BaseProgramAdapter<ProgramListObject.ProgramListItem> {
    private int layoutResId;

    public HorizontalPosterAdapter2(LayoutHelper layoutHelper, List<ProgramListObject.ProgramListItem> datas) {
        super(layoutHelper, datas);
        // "V2", compared without case, selects the newer card layout; any other version falls back
        // to the v1 layout.
        if("V2".equalsIgnoreCase(AppStyleHelper.getInstance().getVersion())){
            layoutResId = R.layout.home_page_recycler_item_horizontal_poster;
        }else{
            layoutResId = R.layout.home_page_recycler_item_horizontal_poster_v1;
        }
        setPaginated(false);
    }

    @Override
    protected void bindItem(BaseHolder<ProgramListObject.ProgramListItem> holder, ProgramListObject.ProgramListItem item, int position) {
        // Holders not created by this adapter's newHolder fail the instanceof check and are left
        // untouched.
        if(holder instanceof HorizontalPosterViewHolder){
            HorizontalPosterViewHolder viewHolder = (HorizontalPosterViewHolder) holder;
            viewHolder.name.setText(item.getName());

            viewHolder.tip.setText(ProgramFormat.formatProgramStatus(item));
            String url = ProgramHelper.getPosterUrl(item.getPoster_list(), item.getType(), false, false);
            // With no poster URL the default horizontal drawable is loaded directly, so a recycled
            // view never keeps the previous item's image.
            if(!TextUtils.isEmpty(url)){
                ImageLoader.loadImageWithPlaceholderAndError(viewHolder.poster.getContext(), url, R.drawable.app_default_horizontal_poster,
                        R.drawable.app_default_horizontal_poster, viewHolder.poster);
            }else{
                ImageLoader.loadResourceImage(R.drawable.app_default_horizontal_poster, viewHolder.poster);
            }

            // corner label chosen by purchase state and program type
            if(item.getIs_purchased() == 0){
                viewHolder.label.setVisibility(View.VISIBLE);
                ProgramFormat.applyTag(viewHolder.label, 2);
            }else if(item.getType() == 4 || item.isAddLookbackCorner()){
                viewHolder.label.setVisibility(View.VISIBLE);
                ProgramFormat.applyTag(viewHolder.label, 1);
            }else if(item.getType() == 21){
                viewHolder.label.setVisibility(View.VISIBLE);
                ProgramFormat.applyTag(viewHolder.label, 3);
            }else{
                viewHolder.label.setVisibility(View.GONE);
            }

            // Type 1 items show a progress bar and the name of the first PFinfo entry, with fixed
            // fallback text when that list is empty. The play icon is hidden for them.
            if(item.getType() == 1){
                viewHolder.progress.setVisibility(View.VISIBLE);
                viewHolder.progress.setProgress(ProgramHelper.getProgressPercent(item));
                if(item.getPf_info().size() > 0){
                    viewHolder.desc.setText(item.getPf_info().get(0).getName());
                }else{
                    viewHolder.desc.setText("无节目信息");
                }
                viewHolder.playIcon.setVisibility(View.GONE);
            }else{
                viewHolder.progress.setVisibility(View.GONE);
                // For other types the style version decides the text. Outside V2 the play icon is
                // shown with the show count plus a 次 suffix, so 120 becomes 120次. Under V2 the
                // abstract introduction is used, or the plain description when the introduction is
                // empty.
                if(!"V2".equalsIgnoreCase(AppStyleHelper.getInstance().getVersion())){
                    viewHolder.playIcon.setVisibility(View.VISIBLE);
                    viewHolder.desc.setText(item.getShowTimes()+"次");
                }else{
                    viewHolder.desc.setText(TextUtils.isEmpty(item.getAbstract_Introduction()) ? item.getDesc() : item.getAbstract_Introduction());
                    viewHolder.playIcon.setVisibility(View.GONE);
                }
            }

        }
    }

    @Override
    public BaseHolder newHolder(ViewGroup parent, int layoutType) {
        return createHorizontalPosterViewHolder(parent, layoutType);
    }

    @Override
    public int getCustomViewType(int position) {
        // A single fixed view type, so every position uses the same kind of holder from newHolder.
        return 10005;
    }

    public HorizontalPosterViewHolder createHorizontalPosterViewHolder(ViewGroup parent, int type){
        // layoutResId was fixed in the constructor, so a style change made later does not change
        // the layout of new holders.
        return new HorizontalPosterViewHolder(inflateItem(layoutResId, parent));
    }

    class HorizontalPosterViewHolder extends BaseHolder<ProgramListObject.ProgramListItem> {
        ImageView poster;
        ProgressBar progress;
        TextView label;
        TextView name;
        ImageView playIcon;
        TextView desc;
        TextView tip;

        public HorizontalPosterViewHolder(View itemView) {
            super(itemView);

            poster = itemView.findViewById(R.id.img_poster);
            progress = itemView.findViewById(R.id.progressbar);
            label = itemView.findViewById(R.id.tv_label);
            name = itemView.findViewById(R.id.tv_name);
            playIcon = itemView.findViewById(R.id.img_play_icon);
            desc = itemView.findViewById(R.id.tv_desc);
            tip = itemView.findViewById(R.id.tv_tip);
        }
    }
}

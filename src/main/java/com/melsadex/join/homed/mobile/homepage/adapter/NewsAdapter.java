/*
 * Binds a news section whose rows come in three runs: horizontal poster cards, then text-only
 * rows, then poster cards with a description, with the run lengths fixed at construction.
 * getCustomViewType maps a position to one of three view types, newHolder inflates the matching
 * layout and holder, and bindItem fills the holder according to its class. It builds on
 * BaseProgramAdapter, with paging turned on from the given page index and size. The two poster
 * branches share the label and progress logic but differ in image scaling and description text.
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

public class NewsAdapter extends BaseProgramAdapter<ProgramListObject.ProgramListItem> {
    /**
     * Count of leading positions that are shown as horizontal poster cards.
     */
    private int horizontalCount = 0;
    /**
     * Count of text-only rows that follow the horizontal ones.
     */
    private int newsCount = 0;



    public NewsAdapter(LayoutHelper layoutHelper, List<ProgramListObject.ProgramListItem> mDatas, int horizontalCount, int text_count, int pageIndex, int pageSize) {
        super(layoutHelper, mDatas);

        newsCount = text_count;
        this.horizontalCount = horizontalCount;
        // Unlike HorizontalPosterAdapter2, this section is paginated, starting from the given
        // pageIndex and pageSize.
        setPaginated(true);
        setPaging(pageIndex, pageSize);
    }

    @Override
    protected void bindItem(BaseHolder<ProgramListObject.ProgramListItem> holder, ProgramListObject.ProgramListItem item, int position) {
        // The horizontal check must come first. NewsHorizontalPosterViewHolder extends
        // NewsPosterViewHolder, so if the order were swapped, horizontal cards would fall into the
        // poster branch and get its play icon and show-count text.
        if(holder instanceof NewsHorizontalPosterViewHolder){
            NewsHorizontalPosterViewHolder horizontalViewHolder = (NewsHorizontalPosterViewHolder) holder;
            horizontalViewHolder.name.setText(item.getName());

            horizontalViewHolder.tip.setText(ProgramFormat.formatProgramStatus(item));
            // Passes true as the last argument, unlike the news poster branch below, which passes
            // false for the same item.
            String url = ProgramHelper.getPosterUrl(item.getPoster_list(), item.getType(), false, true);
            if(!TextUtils.isEmpty(url)){
                // Type 1 items, and any item when isNotLogoStyle is false, are loaded fit-center.
                // All others use the placeholder-and-error loader.
                if(item.getType() == 1 || !AppStyleHelper.getInstance().isNotLogoStyle()){
                    ImageLoader.loadImageFitCenter(horizontalViewHolder.poster.getContext(), url, R.drawable.app_default_horizontal_poster,
                            R.drawable.app_default_horizontal_poster, horizontalViewHolder.poster);
                }else{
                    ImageLoader.loadImageWithPlaceholderAndError(horizontalViewHolder.poster.getContext(), url, R.drawable.app_default_horizontal_poster,
                            R.drawable.app_default_horizontal_poster, horizontalViewHolder.poster);
                }
            }else{
                ImageLoader.loadResourceImage(R.drawable.app_default_horizontal_poster, horizontalViewHolder.poster);
            }


            // corner label chosen by purchase state and program type
            if(item.getIs_purchased() == 0){
                horizontalViewHolder.label.setVisibility(View.VISIBLE);
                ProgramFormat.applyTag(horizontalViewHolder.label, 2);
            }else if(item.getType() == 4 || item.isAddLookbackCorner()){
                horizontalViewHolder.label.setVisibility(View.VISIBLE);
                ProgramFormat.applyTag(horizontalViewHolder.label, 1);
            }else if(item.getType() == 21){
                horizontalViewHolder.label.setVisibility(View.VISIBLE);
                ProgramFormat.applyTag(horizontalViewHolder.label, 3);
            }else{
                horizontalViewHolder.label.setVisibility(View.GONE);
            }

            // Type 1 rows show progress and either the first PFinfo entry's name or fixed fallback
            // text. Other rows show the abstract introduction, or the plain description when the
            // introduction is empty. The play icon is not touched in this branch.
            if(item.getType() == 1){
                horizontalViewHolder.progress.setVisibility(View.VISIBLE);
                horizontalViewHolder.progress.setProgress(ProgramHelper.getProgressPercent(item));
                if(item.getPf_info().size() > 0){
                    horizontalViewHolder.desc.setText(item.getPf_info().get(0).getName());
                }else{
                    horizontalViewHolder.desc.setText("无节目信息");
                }
            }else{
                horizontalViewHolder.progress.setVisibility(View.GONE);
                horizontalViewHolder.desc.setText(TextUtils.isEmpty(item.getAbstract_Introduction()) ? item.getDesc() : item.getAbstract_Introduction());
            }
        }else if(holder instanceof NewsPosterViewHolder){
            NewsPosterViewHolder posterViewHolder = (NewsPosterViewHolder) holder;
            posterViewHolder.name.setText(item.getName());

            posterViewHolder.tip.setText(ProgramFormat.formatProgramStatus(item));
            String url = ProgramHelper.getPosterUrl(item.getPoster_list(), item.getType(), false, false);
            if(!TextUtils.isEmpty(url)){
                ImageLoader.loadImageWithPlaceholderAndError(posterViewHolder.poster.getContext(), url, R.drawable.app_default_horizontal_poster,
                        R.drawable.app_default_horizontal_poster, posterViewHolder.poster);
            }else{
                ImageLoader.loadResourceImage(R.drawable.app_default_horizontal_poster, posterViewHolder.poster);
            }


            if(item.getIs_purchased() == 0){
                posterViewHolder.label.setVisibility(View.VISIBLE);
                ProgramFormat.applyTag(posterViewHolder.label, 2);
            }else if(item.getType() == 4 || item.isAddLookbackCorner()){
                posterViewHolder.label.setVisibility(View.VISIBLE);
                ProgramFormat.applyTag(posterViewHolder.label, 1);
            }else if(item.getType() == 21){
                posterViewHolder.label.setVisibility(View.VISIBLE);
                ProgramFormat.applyTag(posterViewHolder.label, 3);
            }else{
                posterViewHolder.label.setVisibility(View.GONE);
            }

            // In this branch, rows of other types show the show count with a 次 suffix and a
            // visible play icon, while type 1 rows hide the icon.
            if(item.getType() == 1){
                posterViewHolder.progress.setVisibility(View.VISIBLE);
                posterViewHolder.progress.setProgress(ProgramHelper.getProgressPercent(item));
                if(item.getPf_info().size() > 0){
                    posterViewHolder.desc.setText(item.getPf_info().get(0).getName());
                }else{
                    posterViewHolder.desc.setText("无节目信息");
                }
                posterViewHolder.playIcon.setVisibility(View.GONE);
            }else{
                posterViewHolder.progress.setVisibility(View.GONE);
                posterViewHolder.desc.setText(item.getShowTimes()+"次");
                posterViewHolder.playIcon.setVisibility(View.VISIBLE);
            }
        }else if (holder instanceof NewsTextViewHolder){
            NewsTextViewHolder textViewHolder = (NewsTextViewHolder) holder;
            // Text-only rows take just the name. playIcon is looked up in the holder but is not
            // set here.
            textViewHolder.name.setText(item.getName());
        }
    }

    @Override
    public BaseHolder<ProgramListObject.ProgramListItem> newHolder(ViewGroup parent, int layoutType) {
        // 10024 uses the same style-dependent horizontal layout as HorizontalPosterAdapter2,
        // re-checked each time a holder is created. 10011 inflates the text row. 10010 and any
        // other type fall through to the poster-with-description layout.
        if(layoutType == 10024){
            int layoutResId = "V2".equalsIgnoreCase(AppStyleHelper.getInstance().getVersion())
                    ? R.layout.home_page_recycler_item_horizontal_poster : R.layout.home_page_recycler_item_horizontal_poster_v1;
            return new NewsHorizontalPosterViewHolder(inflateItem(layoutResId, parent));
        }else if(layoutType == 10011){
            return new NewsTextViewHolder(inflateItem(R.layout.home_page_recycler_item_news_only_text_and_icon, parent));
        }else{
            return new NewsPosterViewHolder(inflateItem(R.layout.home_page_recycler_item_news_poster_with_desc, parent));
        }
    }

    // first horizontal posters, then text-only news, then news posters
    @Override
    public int getCustomViewType(int position) {
        // With horizontalCount 2 and newsCount 3, positions 0 and 1 give 10024, positions 2 to 4
        // give 10011, and position 5 onward gives 10010. With both counts at 0, every position is
        // a news poster.
        if(position < horizontalCount){
            return 10024;
        }else if(position < horizontalCount + newsCount){
            return 10011;
        }
        return 10010;
    }

    class NewsPosterViewHolder extends BaseHolder<ProgramListObject.ProgramListItem> {
        ImageView poster;
        ProgressBar progress;
        TextView label;
        TextView name;
        ImageView playIcon;
        TextView desc;
        TextView tip;

        public NewsPosterViewHolder(View itemView) {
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

    /**
     * Reuses every view lookup of the poster holder. Only its class differs, and that class is
     * what newHolder and bindItem use to tell the two card kinds apart.
     */
    class NewsHorizontalPosterViewHolder extends NewsPosterViewHolder {
        public NewsHorizontalPosterViewHolder(View itemView) {
            super(itemView);
        }
    }

    class NewsTextViewHolder extends BaseHolder<ProgramListObject.ProgramListItem> {
        TextView name;
        ImageView playIcon;

        public NewsTextViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.tv_name);
            playIcon = itemView.findViewById(R.id.img_play_icon);
        }
    }
}

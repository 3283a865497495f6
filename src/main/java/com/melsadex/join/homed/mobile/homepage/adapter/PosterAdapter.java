/*
 * Adapts a list of program items into fixed-width poster cards for a nested horizontal list, in a
 * wide or narrow form chosen at construction. getItemViewType picks one of four layouts from that
 * form and from whether a type 1 item gets the for_channel_logo layouts. createPosterViewHolder
 * inflates the layout and sizes the card. bindPosterViewHolder fills the image, corner label,
 * progress and description, then hands the position, item and tag to the holder together with the
 * click listener. Tag and listener are plain fields read at bind time.
 */
package com.melsadex.join.homed.mobile.homepage.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melsadex.join.homed.entity.PFinfo;
import com.melsadex.join.homed.entity.ProgramListObject;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.homepage.listener.ItemClickListener;
import com.melsadex.join.homed.mobile.log.ProgramHelper;
import com.melsadex.join.homed.mobile.widget.badge.ProgramFormat;
import com.melsadex.join.homed.style.AppStyleHelper;
import com.melsadex.join.homed.util.ImageLoader;
import com.melsadex.join.homed.util.ScreenUtils;

import java.util.List;

/**
 * 统一海报适配器，横海报和竖海报共用
 */
public class PosterAdapter extends RecyclerView.Adapter{
    private List<ProgramListObject.ProgramListItem> items;
    private int itemWidth;
    private String tag;
    private boolean isWide;    //是否横海报
    private ItemClickListener<ProgramListObject.ProgramListItem> itemListener;

    public PosterAdapter(boolean isWide, List<ProgramListObject.ProgramListItem> items){
        this.isWide = isWide;
        if(isWide){
            // Card width is a fixed share of the screen width, truncated by the int cast. On a
            // 1080 px screen, wide cards get 648 px and narrow cards 336 px (336.96 truncated).
            itemWidth = (int) (ScreenUtils.getScreenWidth() * 0.6);
        }else{
            itemWidth = (int) (ScreenUtils.getScreenWidth() * 0.312);
        }
        this.items = items;
    }

    public void setTag(String tag){
        this.tag = tag;
    }

    public void setItemListener(ItemClickListener<ProgramListObject.ProgramListItem> itemListener){
        this.itemListener = itemListener;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 1 items get the logo layouts only when isNotLogoStyle is false. For example, a wide
        // type 1 item gives 10030 and a wide item of any other type gives 10008.
        if(items.get(position).getType() == 1 && !AppStyleHelper.getInstance().isNotLogoStyle()){
            return isWide ? 10030 : 10029;
        }
        return isWide ? 10008 : 10007;
    }

    @Override
    public int getItemCount(){
        // A null list counts as empty, so the adapter can be created before data arrives.
        return items == null ? 0 : items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createPosterViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindPosterViewHolder((PosterViewHolder) holder, position);
    }

    public PosterViewHolder createPosterViewHolder(ViewGroup parent, int viewType){
        // Starts from the wide layout, so a view type outside the four cases still inflates a
        // card.
        int layoutId = R.layout.home_page_recycler_item_horizontal_poster;
        switch(viewType){
            case 10030:
                layoutId = R.layout.home_page_recycler_item_horizontal_poster_for_channel_logo;
                break;
            case 10008:
                layoutId = R.layout.home_page_recycler_item_horizontal_poster;
                break;
            case 10029:
                layoutId = R.layout.home_page_recycler_item_vertical_poster_for_channel_logo;
                break;
            case 10007:
                layoutId = R.layout.home_page_recycler_item_vertical_poster;
                break;
        }
        return new PosterViewHolder(LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false));
    }

    public void bindPosterViewHolder(PosterViewHolder holder, int position){
        ProgramListObject.ProgramListItem item = items.get(position);
        holder.name.setText(item.getName());
        holder.tip.setText(ProgramFormat.formatProgramStatus(item));

        // The third argument is true for narrow cards, so the URL lookup receives the poster form.
        // Placeholder and error images come from getItemBackground for the same form.
        String url = ProgramHelper.getPosterUrl(item.getPoster_list(), item.getType(), !isWide, false);
        if(!TextUtils.isEmpty(url)){
            // Mirrors getItemViewType: items placed in the logo layouts are loaded fit-center, and
            // all others go through the placeholder-and-error loader.
            if(item.getType() != 1 || AppStyleHelper.getInstance().isNotLogoStyle()){
                ImageLoader.loadImageWithPlaceholderAndError(holder.poster.getContext(), url, ProgramHelper.getItemBackground(isWide),
                        ProgramHelper.getItemBackground(isWide), holder.poster);
            }else{
                ImageLoader.loadImageFitCenter(holder.poster.getContext(), url, ProgramHelper.getItemBackground(isWide),
                        ProgramHelper.getItemBackground(isWide), holder.poster);
            }
        }else{
            ImageLoader.loadResourceImage(ProgramHelper.getItemBackground(isWide), holder.poster);
        }

        // corner label chosen by purchase state and program type
        if(item.getIs_purchased() == 0){
            holder.label.setVisibility(View.VISIBLE);
            ProgramFormat.applyTag(holder.label, 2);
        }else if(item.getType() == 4 || item.isAddLookbackCorner()){
            holder.label.setVisibility(View.VISIBLE);
            ProgramFormat.applyTag(holder.label, 1);
        }else if(item.getType() == 21){
            holder.label.setVisibility(View.VISIBLE);
            ProgramFormat.applyTag(holder.label, 3);
        }else{
            holder.label.setVisibility(View.GONE);
        }

        // Only wide cards show a description. Narrow cards set it to an empty string so recycled
        // views drop old text. Type 1 items get the progress bar in both forms.
        if(item.getType() == 1){
            holder.progress.setVisibility(View.VISIBLE);
            holder.progress.setProgress(ProgramHelper.getProgressPercent(item));
            if(isWide){
                if(item.getPf_info().size() > 0){
                    holder.desc.setText(item.getPf_info().get(0).getName());
                }else{
                    holder.desc.setText("无节目信息");
                }
            }else{
                holder.desc.setText("");
            }
        }else{
            holder.progress.setVisibility(View.GONE);
            if(isWide){
                holder.desc.setText(TextUtils.isEmpty(item.getAbstract_Introduction()) ? item.getDesc() : item.getAbstract_Introduction());
            }else{
                holder.desc.setText("");
            }
        }

        // Done on every bind, so a recycled holder carries the current position, item and section
        // tag, and picks up the listener even if it was set after the holder was created.
        holder.bind(position, item, tag);
        holder.setClickListener(itemListener);
    }

    class PosterViewHolder extends BaseHolder<ProgramListObject.ProgramListItem>{
        ImageView poster;
        ProgressBar progress;
        TextView label;
        TextView name;
        ImageView playIcon;
        TextView desc;
        TextView tip;

        public PosterViewHolder(View itemView) {
            super(itemView);

            poster = itemView.findViewById(R.id.img_poster);
            progress = itemView.findViewById(R.id.progressbar);
            label = itemView.findViewById(R.id.tv_label);
            name = itemView.findViewById(R.id.tv_name);
            playIcon = itemView.findViewById(R.id.img_play_icon);
            desc = itemView.findViewById(R.id.tv_desc);
            tip = itemView.findViewById(R.id.tv_tip);

            // Inflating with the parent gives the view layout params, whose width is then
            // overwritten with itemWidth. The holder is an inner class, so it reads the width the
            // outer adapter computed in its constructor.
            itemView.getLayoutParams().width = itemWidth;
            itemView.requestLayout();
        }
    }
}

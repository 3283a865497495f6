/*
 * Binds program items in a paginated poster grid, with six view types chosen per item. The choice
 * rests on whether the item is a channel shown with logos, whether its position falls in the first
 * topRowCount positions, and whether play counts are shown. Top-row types 10021 and 10026 get
 * LogoPosterViewHolder and the rest GridPosterViewHolder. getLayoutResId maps each type to a V1 or
 * V2 layout, and bindItem fills each holder through the branch for its class. The top-row codes
 * match those that HomepageLayouts.createAdaptiveGridLayout spans across a full row.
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

public class PosterGridAdapter extends BaseProgramAdapter<ProgramListObject.ProgramListItem> {
    /**
     * Number of leading positions bound with the top-row types 10021 or 10026.
     */
    private int topRowCount;
    /**
     * When false, non-channel grid cells have their description cleared and ask for a poster URL
     * with the third flag set; when true they show play counts or descriptions.
     */
    private boolean showTimes;

    public PosterGridAdapter(LayoutHelper layoutHelper, int topRowCount, boolean showTimes, int pageSize, int pageIndex, List<ProgramListObject.ProgramListItem> items) {
        super(layoutHelper, items);
        this.topRowCount = topRowCount;
        this.showTimes = showTimes;
        setPaginated(true);
        setPaging(pageSize, pageIndex);
    }

    @Override
    public int getCustomViewType(int position) {
        ProgramListObject.ProgramListItem item = getItem(position);
        boolean isChannel = item.getType() == 1;

        // Example with topRowCount 2 and showTimes true: a non-channel at position 0 gives 10021
        // and at position 5 gives 10022; a channel in logo style at position 5 gives 10027, or
        // 10028 if showTimes were false.
        if (isChannel && !AppStyleHelper.getInstance().isNotLogoStyle()) {
            if (position < topRowCount) {
                return 10026;
            } else {
                return showTimes ? 10027 : 10028;
            }
        } else {
            if (position < topRowCount) {
                return 10021;
            } else {
                return showTimes ? 10022 : 10023;
            }
        }
    }

    @Override
    public BaseHolder<ProgramListObject.ProgramListItem> newHolder(ViewGroup parent, int viewType) {
        // Only the two top-row types get LogoPosterViewHolder, which bindItem then sends down its
        // own branch.
        if (viewType == 10021 || viewType == 10026) {
            return new LogoPosterViewHolder(inflateItem(getLayoutResId(viewType), parent));
        } else {
            return new GridPosterViewHolder(inflateItem(getLayoutResId(viewType), parent));
        }
    }

    private int getLayoutResId(int viewType) {
        int itemLayoutResId;
        // Types without a case here, 10021 and 10022, fall to default and use the plain horizontal
        // poster; 10023 and 10028 are the vertical layouts. Each case picks the "V2" layout, or
        // else the v1 one.
        switch (viewType) {
            case 10023:
                itemLayoutResId = "V2".equalsIgnoreCase(AppStyleHelper.getInstance().getVersion()) ? R.layout.home_page_recycler_item_vertical_poster : R.layout.home_page_recycler_item_vertical_poster_v1;
                break;
            case 10026:
                itemLayoutResId = "V2".equalsIgnoreCase(AppStyleHelper.getInstance().getVersion()) ? R.layout.home_page_recycler_item_horizontal_poster_for_big_channel_logo : R.layout.home_page_recycler_item_horizontal_poster_v1_for_big_channel_logo;
                break;
            case 10027:
                itemLayoutResId = "V2".equalsIgnoreCase(AppStyleHelper.getInstance().getVersion()) ? R.layout.home_page_recycler_item_horizontal_poster_for_channel_logo : R.layout.home_page_recycler_item_horizontal_poster_v1_for_channel_logo;
                break;
            case 10028:
                itemLayoutResId = "V2".equalsIgnoreCase(AppStyleHelper.getInstance().getVersion()) ? R.layout.home_page_recycler_item_vertical_poster_for_channel_logo : R.layout.home_page_recycler_item_vertical_poster_v1_for_channel_logo;
                break;
            default:
                itemLayoutResId = "V2".equalsIgnoreCase(AppStyleHelper.getInstance().getVersion()) ? R.layout.home_page_recycler_item_horizontal_poster : R.layout.home_page_recycler_item_horizontal_poster_v1;
                break;
        }
        return itemLayoutResId;
    }

    @Override
    protected void bindItem(BaseHolder<ProgramListObject.ProgramListItem> holder, ProgramListObject.ProgramListItem item, int position) {
        // LogoPosterViewHolder extends GridPosterViewHolder, so this test must come first;
        // reversing the two would bind top-row items as ordinary grid cells.
        if(holder instanceof LogoPosterViewHolder) {
            LogoPosterViewHolder viewHolder = (LogoPosterViewHolder) holder;
            viewHolder.titleView.setText(item.getName());
            // 设置海报
            String url = ProgramHelper.getPosterUrl(item.getPoster_list(), item.getType(), false, true);
            if (!TextUtils.isEmpty(url)) {
                com.melsadex.join.homed.util.ImageLoader.loadImageWithPlaceholderAndError(viewHolder.poster.getContext(),url, R.drawable.app_default_horizontal_poster, R.drawable.app_default_horizontal_poster, viewHolder.poster);
            } else {
                ImageLoader.loadResourceImage(R.drawable.app_default_horizontal_poster, viewHolder.poster);
            }

            // Label codes: unpurchased gives 2, otherwise type 4 or a lookback corner gives 1 and
            // type 21 gives 3, else the label is hidden. Visibility is set on every path because
            // holders are reused.
            if (item.getIs_purchased() == 0) {
                viewHolder.labelView.setVisibility(View.VISIBLE);
                ProgramFormat.applyTag(viewHolder.labelView, 2);
            } else {
                if (item.getType() == 4 || item.isAddLookbackCorner()) {
                    viewHolder.labelView.setVisibility(View.VISIBLE);
                    ProgramFormat.applyTag(viewHolder.labelView, 1);
                } else if (item.getType() == 21) {
                    viewHolder.labelView.setVisibility(View.VISIBLE);
                    ProgramFormat.applyTag(viewHolder.labelView, 3);
                } else {
                    viewHolder.labelView.setVisibility(View.GONE);
                }
            }
            // Channels hide the tip and show live progress with the first pf_info name or "无节目信息";
            // other items show the status tip only when it is non-empty and use the abstract
            // introduction, else desc.
            if (item.getType() == 1) {
                viewHolder.tipView.setVisibility(View.GONE);
                viewHolder.progressBar.setVisibility(View.VISIBLE);
                viewHolder.progressBar.setProgress(ProgramHelper.getProgressPercent(item));
                if (item.getPf_info().size() > 0) {
                    viewHolder.descView.setText(item.getPf_info().get(0).getName());
                } else {
                    viewHolder.descView.setText("无节目信息");
                }
            } else {
                // 设置状态标签
                String status = ProgramFormat.formatProgramStatus(item);
                if (TextUtils.isEmpty(status)) {
                    viewHolder.tipView.setVisibility(View.GONE);
                } else {
                    viewHolder.tipView.setVisibility(View.VISIBLE);
                    viewHolder.tipView.setText(status);
                }
                viewHolder.progressBar.setVisibility(View.GONE);
                // 更新描述信息
                viewHolder.descView.setText(TextUtils.isEmpty(item.getAbstract_Introduction()) ? item.getDesc() : item.getAbstract_Introduction());
            }
        }else if(holder instanceof GridPosterViewHolder) {
            GridPosterViewHolder gridHolder = (GridPosterViewHolder) holder;
            gridHolder.titleView.setText(item.getName());
            // 设置海报
            String url = ProgramHelper.getPosterUrl(item.getPoster_list(), item.getType(), !showTimes, false);
            if (!TextUtils.isEmpty(url)) {
                com.melsadex.join.homed.util.ImageLoader.loadImageWithPlaceholderAndError(gridHolder.poster.getContext(),url, ProgramHelper.getItemBackground(showTimes), ProgramHelper.getItemBackground(showTimes), gridHolder.poster);
            } else {
                ImageLoader.loadResourceImage(ProgramHelper.getItemBackground(showTimes), gridHolder.poster);
            }
            // 设置标签
            if (item.getIs_purchased() == 0) {
                gridHolder.labelView.setVisibility(View.VISIBLE);
                ProgramFormat.applyTag(gridHolder.labelView, 2);
            } else {
                if (item.getType() == 4 || item.isAddLookbackCorner()) {
                    gridHolder.labelView.setVisibility(View.VISIBLE);
                    ProgramFormat.applyTag(gridHolder.labelView, 1);
                } else if (item.getType() == 21) {
                    gridHolder.labelView.setVisibility(View.VISIBLE);
                    ProgramFormat.applyTag(gridHolder.labelView, 3);
                } else {
                    gridHolder.labelView.setVisibility(View.GONE);
                }
            }

            if (item.getType() == 1) {
                gridHolder.tipView.setVisibility(View.GONE);
                // The null check covers layouts that have no img_play_icon view.
                if (gridHolder.playIcon != null) {
                    gridHolder.playIcon.setVisibility(View.GONE);
                }
                gridHolder.progressBar.setVisibility(View.VISIBLE);
                gridHolder.progressBar.setProgress(ProgramHelper.getProgressPercent(item));
                if (item.getPf_info().size() > 0) {
                    gridHolder.descView.setText(item.getPf_info().get(0).getName());
                } else {
                    gridHolder.descView.setText("无节目信息");
                }
            } else {
                // 设置状态标签
                String status = ProgramFormat.formatProgramStatus(item);
                if (TextUtils.isEmpty(status)) {
                    gridHolder.tipView.setVisibility(View.GONE);
                } else {
                    gridHolder.tipView.setVisibility(View.VISIBLE);
                    gridHolder.tipView.setText(status);
                }
                gridHolder.progressBar.setVisibility(View.GONE);
                // 设置描述
                if (!showTimes) {
                    gridHolder.descView.setText("");
                } else {
                    if (!"V2".equalsIgnoreCase(AppStyleHelper.getInstance().getVersion())) {
                        gridHolder.playIcon.setVisibility(View.VISIBLE);
                        gridHolder.descView.setText(item.getShowTimes() + "次");
                    } else {
                        // 更新描述信息
                        gridHolder.descView.setText(TextUtils.isEmpty(item.getAbstract_Introduction()) ? item.getDesc() : item.getAbstract_Introduction());
                        gridHolder.playIcon.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    /**
     * Holds views looked up by id from whichever layout getLayoutResId chose; an id absent from
     * that layout leaves its field null.
     */
    class GridPosterViewHolder extends BaseHolder<ProgramListObject.ProgramListItem> {
        ImageView poster;
        ImageView playIcon;
        TextView tipView;
        ProgressBar progressBar;
        TextView descView;
        TextView labelView;
        TextView titleView;


        public GridPosterViewHolder(View view) {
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

    /**
     * Adds no views; it exists so bindItem can tell top-row holders apart with instanceof.
     */
    class LogoPosterViewHolder extends GridPosterViewHolder {
        public LogoPosterViewHolder(View view) {
            super(view);
        }
    }
}

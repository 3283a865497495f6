/*
 * Binds program items in one of three layouts chosen once, at construction: viewType 101 gives a
 * vertical poster card, 102 a text list row, and any other value a horizontal poster card.
 * getLayoutRes picks the layout and bindItem picks the matching binder by switching on the same
 * values, so the two switches must stay in step. Poster cards show one corner label chosen by
 * priority. Live items (type 1) show a progress bar and the first program name; other types show a
 * status tip and a play count. The list row hides the unused fields of its layout and shows the
 * name with a play count.
 */
package com.melsadex.join.homed.mobile.media.adapter;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.melsadex.join.homed.style.ViewStyler;
import com.melsadex.join.homed.application.BaseApplication;
import com.melsadex.join.homed.entity.PFinfo;
import com.melsadex.join.homed.entity.ProgramListObject;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.log.ProgramHelper;
import com.melsadex.join.homed.mobile.widget.badge.ProgramFormat;
import com.melsadex.join.homed.util.ImageLoader;

import java.util.List;

public class ProgramListAdapter extends BaseQuickAdapter<ProgramListObject.ProgramListItem, BaseViewHolder> {
    /**
     * Fixed for the adapter's lifetime, so every row uses the same layout and binder.
     */
    private int viewType;

    public ProgramListAdapter(int viewType, List<ProgramListObject.ProgramListItem> data) {
        // getLayoutRes is static because instance fields cannot be read before the super
        // constructor returns; viewType is stored only after that call.
        super(getLayoutRes(viewType), data);
        this.viewType = viewType;
    }

    @Override
    protected void convert(BaseViewHolder helper, final ProgramListObject.ProgramListItem item) {
        bindItem(helper, item);
    }

    protected void bindItem(BaseViewHolder helper, final ProgramListObject.ProgramListItem item) {
        switch (viewType) {
            case 101:
                bindPosterItem(false, helper, item);
                break;
            case 102:
                bindListItem(helper, item);
                break;
            default:
                bindPosterItem(true, helper, item);
                break;
        }
    }

    /** 海报样式 */
    private void bindPosterItem(boolean isHorizontal, BaseViewHolder helper, final ProgramListObject.ProgramListItem item) {
        ImageView imgPoster = helper.getView(R.id.img_poster);
        TextView tvLabel = helper.getView(R.id.tv_label);
        TextView tvTip = helper.getView(R.id.tv_tip);
        ProgressBar progressBar = helper.getView(R.id.progressbar);
        TextView tvDesc = helper.getView(R.id.tv_desc);
        ImageView imgPlay = helper.getView(R.id.img_play_icon);

        helper.setText(R.id.tv_name, item.getName());
        // The third argument is the inverse of isHorizontal, so type 101 asks for a vertical
        // poster and the default case for a horizontal one.
        String url = ProgramHelper.getPosterUrl(item.getPoster_list(), item.getType(), !isHorizontal, false);
        if (!TextUtils.isEmpty(url)) {
            ImageLoader.loadImageWithPlaceholderAndError(imgPoster.getContext(), url,
                    ProgramHelper.getItemBackground(isHorizontal), ProgramHelper.getItemBackground(isHorizontal), imgPoster);
        } else {
            // With no URL, the horizontal background resource is used whatever the card's
            // orientation.
            ImageLoader.loadResourceImage(ProgramHelper.getItemBackground(true), imgPoster);
        }
        // Labels are checked in priority order and only one is shown. Unpurchased (0) wins over
        // lookback (type 4 or the lookback flag), which wins over type 21; with none of these the
        // label is hidden.
        if (item.getIs_purchased() == 0) {
            //付费标签优先级最高
            tvLabel.setVisibility(View.VISIBLE);
            ProgramFormat.applyTag(tvLabel, 2);
        } else if (item.getType() == 4 || item.isAddLookbackCorner()) {
            tvLabel.setVisibility(View.VISIBLE);
            ProgramFormat.applyTag(tvLabel, 1);
        } else if (item.getType() == 21) {
            tvLabel.setVisibility(View.VISIBLE);
            ProgramFormat.applyTag(tvLabel, 3);
        } else {
            tvLabel.setVisibility(View.GONE);
        }

        if (item.getType() == 1) {
            //直播的情况下
            imgPlay.setVisibility(View.GONE);
            tvTip.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            // The bar's progress comes from ProgramHelper, computed for this live item.
            progressBar.setProgress(ProgramHelper.getProgressPercent(item));
            tvDesc.setVisibility(View.VISIBLE);
            //判断pfinfo是否为空，不为空，显示第一个
            if (item.getPf_info().size() > 0) {
                tvDesc.setText(item.getPf_info().get(0).getName());
            } else {
                tvDesc.setText("无节目信息");
            }
        } else {
            //判断当前节目的状态
            String programStatus = ProgramFormat.formatProgramStatus(item);
            // An empty status string hides the tip instead of showing an empty badge.
            if (TextUtils.isEmpty(programStatus)) {
                tvTip.setVisibility(View.GONE);
            } else {
                tvTip.setVisibility(View.VISIBLE);
                tvTip.setText(programStatus);
            }
            progressBar.setVisibility(View.GONE);
            imgPlay.setVisibility(View.VISIBLE);
            tvDesc.setVisibility(View.VISIBLE);
            tvDesc.setText(BaseApplication.instance.getString(R.string.vod_play_tiem, item.getShowTimes()));
        }
    }

    /** 列表样式 */
    private void bindListItem(BaseViewHolder helper, final ProgramListObject.ProgramListItem programItem) {
        ImageView imgPoster = helper.getView(R.id.poster);
        TextView playIcon = helper.getView(R.id.play_icon);
        TextView tvPlayTimes = helper.getView(R.id.play_times);

        // List rows always ask for a horizontal poster, and they use the horizontal background as
        // both the placeholder and the error image.
        String url = ProgramHelper.getPosterUrl(programItem.getPoster_list(), programItem.getType(), false, false);
        if (!TextUtils.isEmpty(url)) {
            ImageLoader.loadImageWithPlaceholderAndError(imgPoster.getContext(), url,
                    ProgramHelper.getItemBackground(true), ProgramHelper.getItemBackground(true), imgPoster);
        } else {
            ImageLoader.loadResourceImage(ProgramHelper.getItemBackground(true), imgPoster);
        }
        // list_item_program2 has fields this binder does not fill, so they are hidden on every
        // bind.
        helper.setVisible(R.id.score, false);
        helper.setVisible(R.id.name, false);
        helper.setVisible(R.id.program_source, false);
        helper.setVisible(R.id.comment_count, false);

        if (!TextUtils.isEmpty(programItem.getName())) {
            // All whitespace is removed from the name, not just trimmed, e.g. "News  at 9" becomes
            // "Newsat9".
            helper.setText(R.id.desc, programItem.getName().replaceAll("\\s", ""));
        } else {
            helper.setText(R.id.desc, "暂无简介");
        }
        playIcon.setTextColor(BaseApplication.instance.getResources().getColor(R.color.gray));
        ViewStyler.applyIconFont(playIcon);
        playIcon.setVisibility(View.VISIBLE);
        tvPlayTimes.setText(BaseApplication.instance.getString(R.string.vod_play_tiem, programItem.getShowTimes()));
        tvPlayTimes.setVisibility(View.VISIBLE);
    }

    /**
     * Called only from the constructor's super call, which is why it is static and takes viewType
     * as a parameter.
     */
    private static int getLayoutRes(int viewType) {
        int layoutRes;
        switch (viewType) {
            case 101:
                layoutRes = R.layout.home_page_recycler_item_vertical_poster_v1;
                break;
            case 102:
                layoutRes = R.layout.list_item_program2;
                break;
            default:
                layoutRes = R.layout.home_page_recycler_item_horizontal_poster_v1;
                break;
        }
        return layoutRes;
    }
}

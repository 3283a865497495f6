/*
 * Fills one large recommendation card from a RecommendInfo and reports taps to a
 * RecommendClickListener together with the section's TypeChildren. createView inflates the card
 * and keeps it hidden until bindData runs, either at once when info was given or later through
 * bind. bindData looks up every subview again and sets text, image and visibility on each call, so
 * the same card can be bound to a new item. Several steps write the caption in turn and the last
 * matching rule wins. getSubtitle, highlightScore and getProgress supply the caption text, the
 * styled score and the live progress percentage.
 */
package com.melsadex.join.homed.mobile.widget.badge;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.style.ViewStyler;
import com.melsadex.join.homed.entity.RecommendData.RecommendInfo;
import com.melsadex.join.homed.entity.TypeListObject;
import com.melsadex.join.homed.format.TimeUtil;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.widget.RatioImageView;
import com.melsadex.join.homed.util.IconHelper;
import com.melsadex.join.mobile.application.MobileApplication;

public class RecommendItemView2 implements View.OnClickListener {

    private static String TAG = "q";

    private Context context;

    private RecommendInfo info;

    private View itemView;
    private ViewGroup parent;

    private RatioImageView poster;
    private TextView nameText;
    private TextView titleText;
    private TextView iconText;
    private TextView sourceText;
    private TextView vipText;
    /**
     * Captured from the inflated layout so a non-type-1 item can restore it after a type 1 item
     * replaced it with 2dp.
     */
    private int vipDefaultBottomMargin;
    private ProgressBar progressBar;
    private TextView posterText;
    private ImageView subjectFlag;

    private RecommendClickListener listener;

    /**
     * Must be set before binding, since bindData reads its program property whenever a type is
     * registered at the typeCode2 position.
     */
    private TypeListObject.TypeChildren typeChildren;

    public void setListener(RecommendClickListener listener) {
        this.listener = listener;
    }

    public void setTypeChildren(TypeListObject.TypeChildren typeChildren) {
        this.typeChildren = typeChildren;
    }

    public RecommendItemView2(Context context, ViewGroup parent, RecommendInfo info) {
        this.context = context;
        this.info = info;
        this.parent = parent;
    }

    public View createView() {
        itemView = LayoutInflater.from(context).inflate(R.layout.grid_item_recommend_big, parent, false);
        // Read before any binding, while the params still hold the layout's own margin.
        vipDefaultBottomMargin = ((FrameLayout.LayoutParams) itemView.findViewById(R.id.vip_text).getLayoutParams()).bottomMargin;
        itemView.findViewById(R.id.img).setVisibility(View.GONE);
        // The whole card and its poster stay hidden until an item is bound.
        itemView.setVisibility(View.GONE);

        if (info != null) {
            bindData();
        }
        return itemView;
    }

    /**
     * A null info is ignored, so the card keeps showing the previous item.
     */
    public void bind(RecommendInfo info) {
        if (info != null) {
            this.info = info;
            bindData();
        }
    }

    private void bindData() {
        itemView.setVisibility(View.VISIBLE);
        poster = (RatioImageView) itemView.findViewById(R.id.img);
        poster.setVisibility(View.VISIBLE);
        
        sourceText = (TextView) itemView.findViewById(R.id.program_source);
        vipText = (TextView) itemView.findViewById(R.id.vip_text);
        //如果不是vip
        if (info.getIs_purchased() == 0) {
            // The params object persists across binds, so each branch sets the margin explicitly:
            // 2dp for type 1, the captured default for other types.
            if (info.getType() == 1) {
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) vipText.getLayoutParams();
                params.bottomMargin = (int)AppConfig.dpToPx(2) ;
                vipText.setLayoutParams(params);
            } else {
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) vipText.getLayoutParams();
                params.bottomMargin = vipDefaultBottomMargin;
                vipText.setLayoutParams(params);
            }
            vipText.setVisibility(View.VISIBLE);
        } else {
            // The card is bound again for each new first item, so a purchased one hides the label.
            vipText.setVisibility(View.GONE);
        }
        //使用频道封面不使用节目封面
        if (info.getType() == 1) {
            // Type 1 loads the realtime poster with DiskCacheStrategy.NONE, so Glide keeps none of
            // it on disk; with no URL nothing new is loaded.
            if (info.getPoster_list() != null && !TextUtils.isEmpty(info.getPoster_list().getRealtimePostUrl())) {
                Glide.with(context).load(info.getPoster_list().getRealtimePostUrl()).diskCacheStrategy(DiskCacheStrategy.NONE).into(poster);
            }
        } else {
            // Other types prefer the large-size URL and fall back to the plain poster URL when
            // that size is missing; without a poster list nothing is loaded.
            if(info.getPoster_list() != null && info.getPoster_list().getPostUrlBySize(AppConfig.posterSizeLarge) != null){
                Glide.with(context).load(info.getPoster_list().getPostUrlBySize(AppConfig.posterSizeLarge)).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(poster);
            }else if(info.getPoster_list() != null && info.getPoster_list().getPostUrlBySize(AppConfig.posterSizeLarge) == null){
                Glide.with(context).load(info.getPoster_list().getPostUrl()).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(poster);
            }
        }

        posterText = (TextView) itemView.findViewById(R.id.textview_poster);
        nameText = (TextView) itemView.findViewById(R.id.name);
        titleText = (TextView) itemView.findViewById(R.id.title);
        iconText = (TextView) itemView.findViewById(R.id.icon);

        // First caption value; the type checks and type-code checks below may replace it.
        posterText.setText(getSubtitle(info));
        posterText.setVisibility(View.VISIBLE);
        
        subjectFlag = (ImageView) itemView.findViewById(R.id.subject_flag);
        
        progressBar = (ProgressBar) itemView.findViewById(R.id.progress);

        // Icon and progress bar start hidden; only the type 1 branch shows the progress bar again.
        iconText.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        ViewStyler.styleIcon(iconText);
        iconText.setTextColor(context.getResources().getColor(AppConfig.themeColorRes));

        sourceText.setVisibility(View.VISIBLE);
        IconHelper.getInstance().setIcon(sourceText, info.getSource());
        nameText.setText(info.getName());
        nameText.setVisibility(View.VISIBLE);

        // Type 4 replaces the caption with the update-to-latest format.
        if (info.getType() == 4) {
            posterText.setText(String.format(context.getResources().getString(R.string.update_to_latest),
                    info.getShowCurrent_idx()));
        }

        // Type 2 writes getSubtitle again, which matters only when the type-code checks below do
        // not replace it.
        if (info.getType() == 2) {
            posterText.setText(getSubtitle(info));
            posterText.setVisibility(View.VISIBLE);
        }

        // If this section's content type equals that of the type registered at the typeCode2
        // position, the score caption wins over all earlier captions and is styled by
        // highlightScore.
        if (MobileApplication.instance.getTypeByLabelPosition(AppConfig.typeCode2) != null
                && typeChildren.getProgram_property().getContent_type() == MobileApplication.instance
                        .getTypeByLabelPosition(AppConfig.typeCode2).getProgram_property().getContent_type()) {
            posterText.setText(info.getScore() / 10f + "");
            highlightScore(posterText);
            posterText.setVisibility(View.VISIBLE);
        } else if (MobileApplication.instance.getTypeByLabelPosition(AppConfig.typeCode3) != null
                && typeChildren.getProgram_property().getContent_type() == MobileApplication.instance
                        .getTypeByLabelPosition(AppConfig.typeCode3).getProgram_property().getContent_type()) {
            // A content-type match with the typeCode3 type shows the update-to-latest format
            // instead.
            posterText.setText(String.format(context.getResources().getString(R.string.update_to_latest),
                    info.getShowCurrent_idx()));
            posterText.setVisibility(View.VISIBLE);
        }

        // Type 1 shows a progress bar and the first schedule entry's name as the title; INVISIBLE
        // keeps the caption's space in the layout.
        if (info.getType() == 1) {
            sourceText.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setProgress(getProgress(info));
            nameText.setText(info.getName());
            nameText.setVisibility(View.VISIBLE);
            posterText.setVisibility(View.INVISIBLE);
            titleText.setVisibility(View.VISIBLE);
            if(info.getPfInfoList().size()>0){
                titleText.setText(info.getPfInfoList().get(0).getName());
            }else{
                // With an empty schedule list, a fixed placeholder text is shown as the title.
                titleText.setText("无节目信息");
            }
        } else {
            // Types 8 and 9 also hide the caption but keep its space.
            if (info.getType() == 9 || info.getType() == 8) {
                posterText.setVisibility(View.INVISIBLE);
            }

            iconText.setVisibility(View.GONE);
            sourceText.setVisibility(View.GONE);

            titleText.setVisibility(View.VISIBLE);
            // An empty description is replaced by fixed placeholder text.
            if (TextUtils.isEmpty(info.getDesc())) {
                titleText.setText("暂无节目描述");
            } else {
                titleText.setText(info.getDesc());
            }
        }
        
        if (info.getType() == 21) {
            subjectFlag.setVisibility(View.VISIBLE);
        }else{
            subjectFlag.setVisibility(View.GONE);
        }
        
        itemView.setTag(info);
        // A new listener replaces the old one on each bind; it reads listener and info from the
        // fields at tap time, so it reports the item bound last.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(typeChildren, info);
                }
            }
        });
    }

    /**
     * Same order as the grid caption, but types are matched with isSameId, and typeCode11 and
     * typeCode8 choose between date and index forms.
     */
    public String getSubtitle(RecommendInfo info) {
        if (info.getType() == 21) {
            return "";
        } else if (ProgramFormat.isSameId(typeChildren, AppConfig.typeCode2)) {
            return info.getScore() / 10f + "";
        } else if (ProgramFormat.isSameId(typeChildren, AppConfig.typeCode3)) {
            if (info.getCurrent_idx().equals(info.getSeries_total() + "")) {
                return String.format(context.getResources().getString(R.string.total_series),
                        info.getShowCurrent_idx());
            } else {
                return String.format(context.getResources().getString(R.string.update_to_latest),
                        info.getShowCurrent_idx());
            }
        } else if (ProgramFormat.isSameId(typeChildren, AppConfig.typeCode5) || ProgramFormat.isSameId(typeChildren, AppConfig.typeCode4)) {
            // A display index shorter than 8 characters gets a fixed prefix; otherwise current_idx
            // goes through ProgramFormat.formatDate with a suffix.
            if (info.getShowCurrent_idx().length() < 8) {
                return "更新至第" + info.getShowCurrent_idx();
            } else {
                return ProgramFormat.formatDate(info.getCurrent_idx()) + "期";
            }
        } else if (ProgramFormat.isSameId(typeChildren, AppConfig.typeCode7)) {
            if (info.getDuration() < 3600) {
                return TimeUtil.formatMinSecWrapped(info.getDuration());
            } else {
                return TimeUtil.formatHourMinSec(info.getDuration());
            }
        } else if (ProgramFormat.isSameId(typeChildren, AppConfig.typeCode11)) {
            if (info.getType() == 4) {
                if (info.getShowCurrent_idx().length() < 8) {
                    return "更新至第" + info.getShowCurrent_idx();
                } else {
                    return ProgramFormat.formatDate(info.getCurrent_idx()) + "期";
                }
            } else if (info.getType() == 2 && info.getSeries_total() > 1
                    && !TextUtils.isEmpty(info.getCurrent_idx())) {
                // For multi-episode type 2 items, a current_idx exactly 8 characters long is
                // formatted as a date and any other length shows the display index.
                if (info.getCurrent_idx().length() == 8) {
                    return ProgramFormat.formatDate(info.getCurrent_idx()) + "期";
                } else {
                    return "更新至第" + info.getShowCurrent_idx();
                }
            } else {
                // Below 3600 the minute-second form is used and from 3600 up the hour form.
                if (info.getDuration() < 3600) {
                    return TimeUtil.formatMinSecWrapped(info.getDuration());
                } else {
                    return TimeUtil.formatHourMinSec(info.getDuration());
                }
            }
        } else if (ProgramFormat.isSameId(typeChildren, AppConfig.typeCode8)) {
            // Any current_idx whose length is not exactly 8 gets the prefixed display index.
            if (info.getCurrent_idx().length() == 8) {
                return ProgramFormat.formatDate(info.getCurrent_idx()) + "期";
            } else {
                return "更新至第" + info.getShowCurrent_idx();
            }
        } else {
            return "";
        }
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Splits the text at the first dot: "8.5" gets text_style_1 on "8" (0 to 1) and text_style_2
     * on ".5" (1 to 3); text with no dot is left as it is.
     */
    private void highlightScore(TextView textView) {
        String text = textView.getText().toString();
        int index = text.indexOf('.');
        if (index == -1) {
            return;
        }

        SpannableString spannable = new SpannableString(text);
        spannable.setSpan(new TextAppearanceSpan(context, R.style.text_style_1), 0, index, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new TextAppearanceSpan(context, R.style.text_style_2), index, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(spannable,TextView.BufferType.SPANNABLE);
    }

    /**
     * Uses the first schedule entry: with start 1000, end 4600 and current time 2800, elapsed 1800
     * of 3600 gives 100 * 1800 / 3600 = 50.
     */
    private int getProgress(RecommendInfo info) {
        // A null or empty schedule gives 0.
        if (info.getPfInfoList() != null && info.getPfInfoList().size() != 0) {
            long allTime = Long.parseLong(info.getPfInfoList().get(0).getEnd_time())
                    - Long.parseLong(info.getPfInfoList().get(0).getStart_time());
            long temp = TimeUtil.currentTimeSeconds() - Long.parseLong(info.getPfInfoList().get(0).getStart_time());
            return (int) (100 * temp / allTime);
        } else {
            return 0;
        }
    }
}

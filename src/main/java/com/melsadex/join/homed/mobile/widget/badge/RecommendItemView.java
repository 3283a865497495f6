/*
 * Builds the single large card shown in a section and binds one program item to it: poster, VIP
 * label, source icon, subtitle, description or live progress, and the subject flag. createView
 * inflates the card hidden and binds only if an item was given to the constructor. bindItem
 * replaces the item and binds again. bind finds the views every time it runs and returns early
 * while no item is set. Clicks report the last bound item with the current typeChildren.
 * formatSubtitle chooses the poster caption by the section's content type.
 */
package com.melsadex.join.homed.mobile.widget.badge;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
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
import com.melsadex.join.homed.style.ViewStyler;
import com.melsadex.join.homed.application.BaseApplication;
import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.entity.ProgramListObject;
import com.melsadex.join.homed.entity.TypeListObject;
import com.melsadex.join.homed.format.TimeUtil;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.widget.RatioImageView;
import com.melsadex.join.homed.util.IconHelper;

public class RecommendItemView implements View.OnClickListener {
    private static String TAG = "k";
    private Context context;
    private ViewGroup parent;
    private ProgramListObject.ProgramListItem item;
    private RatioImageView posterImage;        //节目海报
    private TextView sourceText;      //节目来源
    private TextView posterText, nameText, titleText, iconText, vipText; //海报，名称，节目单，图标，VIP标签
    private TypeListObject.TypeChildren typeChildren;
    private ProgramClickListener listener;
    private ProgressBar progressBar;
    private ImageView subjectFlag;

    private View itemView;

    public void setListener(ProgramClickListener listener) {
        this.listener = listener;
    }

    public void setTypeChildren(TypeListObject.TypeChildren typeChildren) {
        this.typeChildren = typeChildren;
    }

    /**
     * With an item, createView binds it at once and the card comes up visible.
     */
    public RecommendItemView(Context context, ViewGroup parent, ProgramListObject.ProgramListItem item) {
        this.context = context;
        this.item = item;
        this.parent = parent;
    }

    /**
     * Without an item, the card stays hidden until bindItem supplies one.
     */
    public RecommendItemView(Context context, ViewGroup parent) {
        this.context = context;
        this.parent = parent;
    }

    /**
     * createView must be called before bindItem, because bind uses itemView without checking it
     * for null.
     */
    public View createView() {
        itemView = LayoutInflater.from(context).inflate(R.layout.grid_item_recommend_big, parent, false);
        // The poster and the whole card start hidden. A null item leaves them that way, because
        // bind returns before making them visible.
        itemView.findViewById(R.id.img).setVisibility(View.GONE);
        itemView.setVisibility(View.GONE);
        bind();
        return itemView;
    }

    public void bindItem(ProgramListObject.ProgramListItem item) {
        this.item = item;
        bind();
    }

    private void bind() {
        // A null item leaves the card exactly as it was, including hidden after createView.
        if (item == null) return;

        itemView.setVisibility(View.VISIBLE);

        posterImage = itemView.findViewById(R.id.img);
        posterImage.setVisibility(View.VISIBLE);

        sourceText = itemView.findViewById(R.id.program_source);
        vipText = itemView.findViewById(R.id.vip_text);

        // Unpurchased items show the VIP label. For type 1 the label is given a 2dp bottom margin,
        // and other types reset it to 0.
        if (item.getIs_purchased() == 0) {
            // This cast requires the VIP label's parent in the layout to be a FrameLayout; any
            // other parent throws ClassCastException.
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) vipText.getLayoutParams();
            layoutParams.bottomMargin = item.getType() == 1 ? (int) AppConfig.dpToPx(2) : 0;
            vipText.setLayoutParams(layoutParams);
            vipText.setVisibility(View.VISIBLE);
        } else {
            // The card is bound again for each new first item, so a purchased one hides the label.
            vipText.setVisibility(View.GONE);
        }

        // Clearing cancels an earlier item's poster load before the new one starts. Type 1 loads
        // the realtime poster with no disk cache, and other types load the large-size poster with
        // source caching.
        Glide.clear(posterImage);
        if (item.getType() == 1) {
            if (item.getPoster_list() != null && !TextUtils.isEmpty(item.getPoster_list().getRealtimePostUrl())) {
                Glide.with(context).load(item.getPoster_list().getRealtimePostUrl()).diskCacheStrategy(DiskCacheStrategy.NONE).into(posterImage);
            }
        } else {
            if (item.getPoster_list() != null && item.getPoster_list().getPostUrlBySize(AppConfig.posterSizeLarge) != null) {
                Glide.with(context).load(item.getPoster_list().getPostUrlBySize(AppConfig.posterSizeLarge)).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(posterImage);
            }
        }

        posterText = itemView.findViewById(R.id.textview_poster); //显示多少集或时间
        nameText = itemView.findViewById(R.id.name);
        titleText = itemView.findViewById(R.id.title);
        iconText = itemView.findViewById(R.id.icon);

        // An empty subtitle makes the caption INVISIBLE rather than GONE, so it keeps its space in
        // the card. formatSubtitle is computed twice when it is not empty.
        if (TextUtils.isEmpty(formatSubtitle(item))) {
            posterText.setVisibility(View.INVISIBLE);
        } else {
            posterText.setText(formatSubtitle(item));
            posterText.setVisibility(View.VISIBLE);
        }

        subjectFlag = itemView.findViewById(R.id.subject_flag);
        progressBar = itemView.findViewById(R.id.progress);

        iconText.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);

        ViewStyler.applyIconStyle(iconText);
        iconText.setTextColor(context.getResources().getColor(AppConfig.themeColorRes));

        // The source icon is shown here, but the non-type-1 branch below hides it again, so only
        // type 1 cards keep it.
        sourceText.setVisibility(View.VISIBLE);
        IconHelper.getInstance().setIcon(sourceText, item.getSource());

        nameText.setText(item.getName());
        nameText.setVisibility(View.VISIBLE);

        // For type 4 only the text changes, and visibility stays as set above. The score or series
        // branches below can still replace this text.
        if (item.getType() == 4) {
            posterText.setText(String.format(context.getResources().getString(R.string.update_to_latest), item.getShowCurrent_idx()));
        }

        int type = item.getType();// 节目类型

        // 显示评分
        if (BaseApplication.getTypeByLabelPosition(AppConfig.typeCode2) != null && typeChildren.getProgram_property().getContent_type() == BaseApplication.getTypeByLabelPosition(AppConfig.typeCode2).getProgram_property().getContent_type()) {
            // This runs when the section's content type equals the type found at the typeCode2
            // label position. Once that lookup is non-null, typeChildren must be set, or reading
            // its property throws NullPointerException. A score of 85 shows "8.5", with the whole
            // and decimal parts styled apart.
            posterText.setText("" + item.getScore() / 10f);
            styleDecimalText(posterText);
            posterText.setVisibility(View.VISIBLE);
        } else {
            // 显示更新集数
            if (BaseApplication.getTypeByLabelPosition(AppConfig.typeCode3) != null && typeChildren.getProgram_property().getContent_type() == BaseApplication.getTypeByLabelPosition(AppConfig.typeCode3).getProgram_property().getContent_type()) {
                // For the series content type, the caption always uses the update_to_latest text.
                // This replaces any total_series text formatSubtitle produced for a finished
                // series.
                posterText.setText(String.format(context.getResources().getString(R.string.update_to_latest), item.getShowCurrent_idx()));
                posterText.setVisibility(View.VISIBLE);
            }
        }

        // Type 1 shows the elapsed-progress bar and the first schedule entry's name. All other
        // types show the description, with a fixed fallback when it is empty.
        if (item.getType() == 1) {
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setProgress(getWatchProgress(item));
            if (item.getPf_info() != null && item.getPf_info().size() > 0)
                titleText.setText(item.getPf_info().get(0).getName());
            else
                titleText.setText("无节目信息");
        } else {
            iconText.setVisibility(View.GONE);
            sourceText.setVisibility(View.GONE);
            titleText.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(item.getDesc())) {
                titleText.setText(item.getDesc());
            } else {
                titleText.setText("暂无节目描述");
            }
        }

        if (item.getType() == 21) {
            subjectFlag.setVisibility(View.VISIBLE);
        } else {
            subjectFlag.setVisibility(View.GONE);
        }

        itemView.setTag(item);
        itemView.setOnClickListener(this);
    }

    /**
     * The checks run in order and the first match wins. Under typeCode11, a multi-part type 2 item
     * with a non-empty index always gives "更新至第" followed by the index, whatever the index length.
     * Items that match no content type get "".
     */
    public String formatSubtitle(ProgramListObject.ProgramListItem item) {
        if (item.getType() == 21) {
            return "";
        }

        if (ProgramFormat.isSameContentType(typeChildren, AppConfig.typeCode2)) {
            return "" + item.getScore() / 10f;
        }
        if (ProgramFormat.isSameContentType(typeChildren, AppConfig.typeCode3)) {
            if (item.getCurrent_idx() == null)
                return "";
            /*
             * 完结显示:全xxx集
             */
            if (item.getCurrent_idx().equals("" + item.getSeries_total())) {
                return String.format(context.getResources().getString(R.string.total_series), item.getShowCurrent_idx());
            } else {
                return String.format(context.getResources().getString(R.string.update_to_latest), item.getShowCurrent_idx());
            }
        }
        if (ProgramFormat.isSameContentType(typeChildren, AppConfig.typeCode5) || ProgramFormat.isSameContentType(typeChildren, AppConfig.typeCode4)) {
            // An index of 8 or more characters is formatted as a date with a "期" suffix. Shorter
            // indexes give "更新至第" followed by the index.
            if (item.getShowCurrent_idx().length() < 8) {
                return "更新至第" + item.getShowCurrent_idx();
            } else {
                return ProgramFormat.formatDate(item.getCurrent_idx()) + "期";
            }
        }

        if (ProgramFormat.isSameContentType(typeChildren, AppConfig.typeCode7)) {
            // Durations under 3600 use the minute-second format, and longer ones use
            // hour-minute-second.
            if (item.getDuration() < 3600) {
                return TimeUtil.formatMinSecWrapped(item.getDuration());
            } else {
                return TimeUtil.formatHourMinSec(item.getDuration());
            }
        }

        if (ProgramFormat.isSameContentType(typeChildren, AppConfig.typeCode11)) {
            if (item.getType() == 4) {
                return "更新至第" + item.getShowCurrent_idx();
            }
            if (item.getType() == 2 && item.getSeries_total() > 1 && !TextUtils.isEmpty(item.getCurrent_idx())) {
                return "更新至第" + item.getShowCurrent_idx();
            }
            if (item.getDuration() < 3600) {
                return TimeUtil.formatMinSecWrapped(item.getDuration());
            } else {
                return TimeUtil.formatHourMinSec(item.getDuration());
            }
        }

        return "";
    }

    /**
     * Splits the text at its first dot. For "8.5", text_style_1 covers [0,1) and text_style_2
     * covers [1,3). Text with no dot is left unchanged.
     */
    private void styleDecimalText(TextView text) {
        String allText = text.getText().toString();
        int position = allText.indexOf('.');
        if (position == -1) {
            return;
        }
        SpannableString spannableString = new SpannableString(allText);
        spannableString.setSpan(new TextAppearanceSpan(context, R.style.text_style_1), 0, position, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new TextAppearanceSpan(context, R.style.text_style_2), position, allText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        text.setText(spannableString, TextView.BufferType.SPANNABLE);
    }

    /**
     * Returns the elapsed percentage of the first schedule entry. For example, start 1000, end
     * 4600 and now 2800 give 50. An empty schedule or a zero-length entry gives 0, and the result
     * is not clamped to 0 to 100.
     */
    private int getWatchProgress(ProgramListObject.ProgramListItem item) {
        if (item.getPf_info() == null || item.getPf_info().size() == 0) {
            return 0;
        }
        long duration = item.getPf_info().get(0).getEnd_time() - item.getPf_info().get(0).getStart_time();
        if (duration == 0) {
            return 0;
        }
        long now = TimeUtil.currentTimeSeconds();
        return (int) ((now - item.getPf_info().get(0).getStart_time()) * 100 / duration);
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            // This reports the item field, which is the item most recently bound, not the view's
            // tag.
            listener.onItemClick(typeChildren, item);
        }
    }
}

/*
 * Shows a list of program items as a grid of cards spliced into a HeaderListAdapter, filling each
 * card's poster, badges, subtitle and live-progress bar. The constructor only stores the context,
 * items and section type. attachTo must run before setItems has any effect, because setItems does
 * nothing while the adapter is null. Each card click reports the tagged item together with the
 * current typeChildren to the listener. The subtitle text comes from formatSubtitle, which chooses
 * a format by the section's content type.
 */
package com.melsadex.join.homed.mobile.widget.badge;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.melsadex.android.widget.BucketAdapter;
import cn.melsadex.android.widget.HeaderListAdapter;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.style.ViewStyler;
import com.melsadex.join.homed.entity.ProgramListObject;
import com.melsadex.join.homed.entity.TypeListObject;
import com.melsadex.join.homed.format.TimeUtil;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.widget.RatioImageView;

import java.util.ArrayList;
import java.util.List;

public class RecommendGrid3 {
    private static String TAG = "m";
    private Context context;
    private TypeListObject.TypeChildren typeChildren;
    private RecommendAdapter adapter;
    private List<ProgramListObject.ProgramListItem> items;
    private ProgramClickListener listener;

    public void setListener(ProgramClickListener listener) {
        this.listener = listener;
    }

    public void setTypeChildren(TypeListObject.TypeChildren typeChildren) {
        this.typeChildren = typeChildren;
    }

    public RecommendGrid3(Context context, List<ProgramListObject.ProgramListItem> items, TypeListObject.TypeChildren typeChildren) {
        this.context = context;
        this.items = items;
        this.typeChildren = typeChildren;
    }

    public void attachTo(HeaderListAdapter spliceAdapter) {
        // A null list is replaced by an empty one so the adapter starts with no cards instead of
        // holding null.
        if (items == null) items = new ArrayList<ProgramListObject.ProgramListItem>();
        // The context must be an Activity here; any other Context makes this cast throw
        // ClassCastException.
        adapter = new RecommendAdapter((Activity) context, items);
        spliceAdapter.addAdapter(adapter);
    }

    public void setItems(List<ProgramListObject.ProgramListItem> items) {
        // Before attachTo has created the adapter, the given list is dropped entirely, not kept
        // for later.
        if (adapter != null) {
            this.items = items;
            adapter.setItems(items);
            adapter.notifyDataSetChanged();
        }
    }

    class RecommendAdapter extends BucketAdapter<ProgramListObject.ProgramListItem> implements View.OnClickListener {
        int pageIndex = 0;

        public RecommendAdapter(Activity activity, List<ProgramListObject.ProgramListItem> items) {
            super(activity, 2);
            setItems(items);
        }

        @Override
        protected View createItemView(View oldItemView, int position, ProgramListObject.ProgramListItem programListItem, ViewGroup parent) {
            // Recycled views keep their previous state, so every visibility and text below is set
            // again on each bind rather than only when a view is first inflated.
            View view = oldItemView;
            if (view == null) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_item_recommend, parent, false);
            }

            final ProgramListObject.ProgramListItem item = programListItem;
            RatioImageView posterImage = view.findViewById(R.id.img);        //节目海报
            TextView sourceText = view.findViewById(R.id.program_source);      //节目来源
            TextView vipText = view.findViewById(R.id.vip_text);
            ImageView subjectFlag = view.findViewById(R.id.subject_flag);
            ImageView playbackCorner = view.findViewById(R.id.playback_corner);

            // Unpurchased items show the VIP label and never the playback corner. Purchased items
            // hide the label and show the corner only when the item asks for it or is type 4.
            if (item.getIs_purchased() == 0) {
                vipText.setVisibility(View.VISIBLE);
                playbackCorner.setVisibility(View.GONE);
            } else {
                vipText.setVisibility(View.GONE);
                //需要回看角标或类型4时显示回看角标
                if (item.isAddLookbackCorner() || item.getType() == 4) {
                    playbackCorner.setVisibility(View.VISIBLE);
                } else {
                    playbackCorner.setVisibility(View.GONE);
                }
            }

            // Clearing first cancels any load still running for a recycled view, so an earlier
            // item's poster cannot arrive late. When no URL is present, the view stays cleared.
            Glide.clear(posterImage);
            // Type 1 loads the realtime poster with no disk cache, so each bind fetches it again.
            // Other types load the regular poster with source caching.
            if (item.getType() == 1) {
                if (item.getPoster_list() != null && !TextUtils.isEmpty(item.getPoster_list().getRealtimePostUrl())) {
                    Glide.with(context).load(item.getPoster_list().getRealtimePostUrl()).diskCacheStrategy(DiskCacheStrategy.NONE).into(posterImage);
                }
            } else {
                if (item.getPoster_list() != null && item.getPoster_list().getPostUrl() != null) {
                    Glide.with(context).load(item.getPoster_list().getPostUrl()).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(posterImage);
                }
            }

            TextView posterText = view.findViewById(R.id.textview_poster); //显示多少集或时间
            TextView nameText = view.findViewById(R.id.name);
            TextView titleText = view.findViewById(R.id.title);
            TextView iconText = view.findViewById(R.id.icon);
            ProgressBar progressBar = view.findViewById(R.id.progress);

            // These are the defaults. The type 1 and type 9 branches below override the icon,
            // progress and title.
            iconText.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);

            ViewStyler.applyIconStyle(iconText);
            iconText.setTextColor(context.getResources().getColor(AppConfig.themeColorRes));
            // The title defaults to the show count, for example 120 gives "120次". Type 1 and type
            // 9 replace it.
            titleText.setText(item.getShowTimes() + "次");
            titleText.setVisibility(View.VISIBLE);

            // Padding alternates by position parity. Even positions get 10dp left and 5dp right,
            // odd positions get 5dp left and 10dp right, and both get 4dp top and bottom.
            if (position % 2 == 0) {
                view.setPadding((int) (AppConfig.dpToPx(10)), (int) (AppConfig.dpToPx(4)), (int) (AppConfig.dpToPx(5)), (int) (AppConfig.dpToPx(4)));
            } else {
                view.setPadding((int) (AppConfig.dpToPx(5)), (int) (AppConfig.dpToPx(4)), (int) (AppConfig.dpToPx(10)), (int) (AppConfig.dpToPx(4)));
            }
            nameText.setText(item.getName());

            // Only types 2, 4 and 5 get the subtitle over the poster. Every other type hides it.
            if (item.getType() == 2 || item.getType() == 4 || item.getType() == 5) {
                posterText.setText(formatSubtitle(item));
                posterText.setVisibility(View.VISIBLE);
            } else {
                posterText.setVisibility(View.GONE);
            }

            int type = item.getType();// 节目类型
            // For type 1 the bar shows how much of the first schedule entry has elapsed, and the
            // title shows that entry's name.
            if (type == 1) {
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(getWatchProgress(item));
                nameText.setText(item.getName());
                if (item.getPf_info() != null && item.getPf_info().size() > 0)
                    titleText.setText(item.getPf_info().get(0).getName());
                else
                    titleText.setText("无节目信息");
            }
            if (type == 9) {
                iconText.setVisibility(View.GONE);
                titleText.setText(item.getDesc());
            }

            // Type 21 shows the subject flag and never a subtitle.
            if (type == 21) {
                posterText.setVisibility(View.GONE);
                subjectFlag.setVisibility(View.VISIBLE);
            } else {
                subjectFlag.setVisibility(View.GONE);
            }

            sourceText.setVisibility(View.GONE);
            // A subtitle left empty, for example when formatSubtitle matches no content type and
            // returns "", is hidden rather than shown blank.
            if (posterText.getVisibility() == View.VISIBLE && TextUtils.isEmpty(posterText.getText().toString())) {
                posterText.setVisibility(View.GONE);
            }

            // The tag is how onClick gets back the item this view was last bound to.
            view.setTag(item);
            view.setOnClickListener(this);
            return view;
        }


        @Override
        public void onClick(View v) {
            // typeChildren is read when the click happens, so calling setTypeChildren after
            // binding changes what later clicks report.
            ProgramListObject.ProgramListItem item = (ProgramListObject.ProgramListItem) v.getTag();
            if (listener != null) {
                listener.onItemClick(typeChildren, item);
            }
        }
    }

    /**
     * The checks run in order and the first match wins. With the score content type, a score of 85
     * gives "8.5". With the series content type, current_idx "40" and series_total 40 match as
     * strings and give the total_series text; otherwise the update_to_latest text is used.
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
            // 完结显示:全xxx集
            if (item.getCurrent_idx().equals("" + item.getSeries_total())) {
                return String.format(context.getResources().getString(R.string.total_series), item.getShowCurrent_idx());
            } else {
                return String.format(context.getResources().getString(R.string.update_to_latest), item.getShowCurrent_idx());
            }
        }

        if (ProgramFormat.isSameContentType(typeChildren, AppConfig.typeCode5) || ProgramFormat.isSameContentType(typeChildren, AppConfig.typeCode4)) {
            // An index of 8 or more characters is treated as a date and formatted with a "期"
            // suffix. Shorter indexes give "更新至第" followed by the index.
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
            // Under typeCode11, a multi-part type 2 item with a non-empty index is checked by
            // length. An index of exactly 8 characters is formatted as a date, and any other
            // length gives "更新至第". All other items fall through to the duration format.
            if (item.getType() == 2 && item.getSeries_total() > 1 && !TextUtils.isEmpty(item.getCurrent_idx())) {
                if (item.getCurrent_idx().length() == 8) {
                    return ProgramFormat.formatDate(item.getCurrent_idx()) + "期";
                } else {
                    return "更新至第" + item.getShowCurrent_idx();
                }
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
     * Returns the elapsed percentage of the first schedule entry, in the same unit as
     * TimeUtil.currentTimeSeconds. For example, start 1000, end 4600 and now 2800 give 1800 * 100
     * / 3600 = 50.
     */
    private int getWatchProgress(ProgramListObject.ProgramListItem item) {
        if (item.getPf_info() == null || item.getPf_info().size() == 0) {
            return 0;
        }
        long duration = item.getPf_info().get(0).getEnd_time() - item.getPf_info().get(0).getStart_time();
        // A zero-length entry returns 0 instead of dividing by zero.
        if (duration == 0) {
            return 0;
        }
        long now = TimeUtil.currentTimeSeconds();
        // The result is not clamped here. It goes below 0 before the start and above 100 after the
        // end.
        return (int) ((now - item.getPf_info().get(0).getStart_time()) * 100 / duration);
    }
}

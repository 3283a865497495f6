/*
 * Shows recommendation items as a paired grid inside a HeaderListAdapter, through the inner
 * GridAdapter. attachTo must be called first: it creates the adapter, and setItems is ignored
 * until then. For each cell, GridAdapter picks a VIP label or playback corner, loads the poster
 * with Glide, and shows status text from formatStatus, a live progress bar, or a topic flag
 * depending on the item type. formatStatus chooses its wording by matching the section type
 * against AppConfig type codes. Cell clicks report the section type and the clicked item to the
 * listener.
 */
package com.melsadex.join.homed.mobile.widget.badge;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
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
import com.melsadex.join.homed.entity.RecommendData;
import com.melsadex.join.homed.entity.TypeListObject;
import com.melsadex.join.homed.format.TimeUtil;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.widget.RatioImageView;

import java.util.ArrayList;
import java.util.List;

import cn.melsadex.android.widget.BucketAdapter;
import cn.melsadex.android.widget.HeaderListAdapter;

public class RecommendGrid {
    private Context context;
    private List<RecommendData.RecommendInfo> items;
    private GridAdapter adapter;
    private RecommendClickListener listener;
    private TypeListObject.TypeChildren type;
    private static String TAG="e";

    public void setListener(RecommendClickListener listener) {
        this.listener = listener;
    }

    public void setType(TypeListObject.TypeChildren type) {
        this.type = type;
    }

    public RecommendGrid(Context context, List<RecommendData.RecommendInfo> items) {
        this.context = context;
        this.items = items;
    }

    public void attachTo(HeaderListAdapter adapter) {
        if (null == items) items = new ArrayList<>();
        // The cast requires the context to be an Activity, or a ClassCastException is thrown.
        this.adapter = new GridAdapter((Activity) context, items);
        adapter.addAdapter(this.adapter);
    }

    public void setItems(List<RecommendData.RecommendInfo> items) {
        // Items passed before attachTo are dropped, not stored.
        if ((null == adapter)) return;
        this.items = items;
        adapter.setItems(items);
        adapter.notifyDataSetChanged();
    }

    /**
     * Branches are tried in order, and the first AppConfig type code whose id matches the section
     * type decides the format. Topics (type 21) and sections matching no code get "". When the
     * application has no current type, isSameId is false everywhere, so the result is "".
     */
    public String formatStatus(RecommendData.RecommendInfo item) {
        String result = "";
        if (item.getType() == 21) {
            return "";
        }else {
            // Score is stored at ten times its displayed value, so 73 shows as "7.3".
            if (ProgramFormat.isSameId(type,AppConfig.typeCode2)) {
                result = item.getScore() / 10f + "";
            } else if (ProgramFormat.isSameId(type,AppConfig.typeCode3)){
                // getCurrent_idx must be non-null here. The series is treated as complete when the
                // index text equals the total.
                if(item.getCurrent_idx().equals(item.getSeries_total()+"")){
                    result = String.format(context.getResources().getString( R.string.total_series), item.getShowCurrent_idx());
                }else{
                    result = String.format(context.getResources().getString( R.string.update_to_latest), item.getShowCurrent_idx());
                }
            }else if (ProgramFormat.isSameId(type,AppConfig.typeCode5)||ProgramFormat.isSameId(type,AppConfig.typeCode4)){
                // Short indexes are episode numbers. An index of 8 or more characters goes to
                // formatDate, which reads values over 8 characters as yyyy-MM-dd.
                if (item.getCurrent_idx().length() < 8) {
                    result = "更新至第" + item.getShowCurrent_idx();
                }else{
                    String str=ProgramFormat.formatDate(item.getCurrent_idx());
                    result =  str+ "期";
                }
            }else if(ProgramFormat.isSameId(type,AppConfig.typeCode7)){
                // Unlike ProgramFormat.formatDuration, there is no check for a positive value, so
                // a zero duration still goes to the minute-second formatter.
                if (item.getDuration() < 60 * 60) {
                    result = TimeUtil.formatMinSecWrapped(item.getDuration());
                } else {
                    result = TimeUtil.formatHourMinSec(item.getDuration());
                }
            }else if(ProgramFormat.isSameId(type,AppConfig.typeCode11)){
                // For item type 4, the length test uses the display index, while the date is
                // parsed from the raw index. For type 2, a multi-episode item with an index shows
                // update text, and a single one shows a duration. Every other type shows a
                // duration.
                if (item.getType() == 4) {
                    if (item.getShowCurrent_idx().length() < 8) {
                        result = "更新至第" + item.getShowCurrent_idx();
                    }else{
                        String str=ProgramFormat.formatDate(item.getCurrent_idx());
                        result =  str+ "期";
                    }
                }else if (item.getType() == 2) {
                    if (item.getSeries_total() > 1 && !TextUtils.isEmpty(item.getCurrent_idx())) {
                        if(item.getCurrent_idx().length()==8){
                            String str=ProgramFormat.formatDate(item.getCurrent_idx());
                            result =  str+ "期";
                        }else{
                            result = "更新至第" + item.getShowCurrent_idx();
                        }
                    } else {
                        if (item.getDuration() < 60 * 60) {
                            result = TimeUtil.formatMinSecWrapped(item.getDuration());
                        } else {
                            result = TimeUtil.formatHourMinSec(item.getDuration());
                        }
                    }
                } else {
                    if (item.getDuration() < 60 * 60) {
                        result = TimeUtil.formatMinSecWrapped(item.getDuration());
                    } else {
                        result = TimeUtil.formatHourMinSec(item.getDuration());
                    }
                }
            }else if(ProgramFormat.isSameId(type,AppConfig.typeCode8)){
                // Only an index of exactly 8 characters is treated as a dated issue. Every other
                // length shows update text.
                if(item.getCurrent_idx().length()==8){
                    String str=ProgramFormat.formatDate(item.getCurrent_idx());
                    result =  str+ "期";
                }else{
                    result = "更新至第" + item.getShowCurrent_idx();
                }

            }
        }
        return result;
    }

    class GridAdapter extends BucketAdapter<RecommendData.RecommendInfo> implements View.OnClickListener {

        public GridAdapter(Activity context, List<RecommendData.RecommendInfo> list) {
            // The value 2 passed to BucketAdapter matches the two-way padding split used in
            // createItemView.
            super(context, 2);
            setItems(list);
        }
        int index = 0;

        @Override
        protected View createItemView(View view, int position, RecommendData.RecommendInfo item, ViewGroup parent) {
            // A recycled cell is reused as it is, so every view below is set explicitly on each
            // bind.
            if (view == null) {
                LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                view = inflater.inflate(R.layout.grid_item_recommend, parent, false);
            }
            RatioImageView imageView = (RatioImageView) view.findViewById(R.id.img);
            TextView source = (TextView) view.findViewById(R.id.program_source);
            TextView vip_text = (TextView) view.findViewById(R.id.vip_text);
            ImageView add_lookback_corner = (ImageView) view.findViewById(R.id.playback_corner);
            // Only type 1 items get the 2dp bottom margin on the VIP label; others reset it to 0.
            if (item.getIs_purchased() == 0) {// 该条内容是否是vip专享
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) vip_text.getLayoutParams();
                lp.bottomMargin = item.getType() == 1 ? (int) AppConfig.dpToPx(2) : 0;
                vip_text.setLayoutParams(lp);
                vip_text.setVisibility(View.VISIBLE);
                // The VIP label and the playback corner are never shown together.
                add_lookback_corner.setVisibility(View.GONE);
            } else {
                vip_text.setVisibility(View.GONE);
                // Type 4 items always get the playback corner once the VIP label is hidden.
                if (item.isAddLookbackCorner() || item.getType() == 4) {
                    add_lookback_corner.setVisibility(View.VISIBLE);
                } else {
                    add_lookback_corner.setVisibility(View.GONE);
                }
            }
            // Clearing first stops a recycled cell from showing an earlier item's poster, or
            // having an earlier load land on it.
            Glide.clear(imageView);
            // Type 1 uses the realtime poster with disk caching off, so a fresh frame is fetched
            // each time. Other types cache the source image on disk.
            if (item.getType() == 1) {
                if (item.getPoster_list() != null && !TextUtils.isEmpty(item.getPoster_list().getRealtimePostUrl())) {
                    Glide.with(RecommendGrid.this.context).load(item.getPoster_list().getRealtimePostUrl()).diskCacheStrategy(DiskCacheStrategy.NONE).into(imageView);
                }
            } else {
                if (item.getPoster_list() != null && item.getPoster_list().getPostUrl() != null)
                    Glide.with(RecommendGrid.this.context).load(item.getPoster_list().getPostUrl()).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(imageView);
            }

            TextView state = (TextView) view.findViewById(R.id.textview_poster);
            TextView name = (TextView) view.findViewById(R.id.name);
            TextView title = (TextView) view.findViewById(R.id.title);
            TextView i_eye = (TextView) view.findViewById(R.id.icon);
            ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progress);
            ImageView sub_flag = (ImageView) view.findViewById(R.id.subject_flag);
            i_eye.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            ViewStyler.applyIconStyle(i_eye);
            i_eye.setTextColor(RecommendGrid.this.context.getResources().getColor(AppConfig.themeColorRes));
            // This view-count text is the default title. Type 1 items overwrite it further down.
            title.setText(item.getShowTimes() + "次");
            // Even positions get 10dp on the left and 5dp on the right, and odd positions the
            // mirror. Neighbouring cells therefore meet with a 10dp gap, matching the 10dp outer
            // edges.
            if (position % 2 == 0) {
                view.setPadding((int) AppConfig.dpToPx(10), (int) AppConfig.dpToPx(4), (int) AppConfig.dpToPx(5), (int) AppConfig.dpToPx(4));
            } else {
                view.setPadding((int) AppConfig.dpToPx(5), (int) AppConfig.dpToPx(4), (int) AppConfig.dpToPx(10), (int) AppConfig.dpToPx(4));
            }


            name.setText(item.getName());

            // Status text is shown only for types 2, 4 and 5. An empty result is hidden further
            // down.
            if (item.getType() == 2 || item.getType() == 4 || item.getType() == 5) {
                state.setText(formatStatus(item));
                state.setVisibility(View.VISIBLE);
            } else {
                state.setVisibility(View.GONE);
            }

            // For type 1, the title shows the first schedule entry's name, and the progress bar
            // shows how much of that entry has elapsed.
            if (item.getType() == 1) {
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(computeProgress(item));
                name.setText(item.getName());//节目名称
                if (item.getPfInfoList() != null && item.getPfInfoList().size() > 0) {
                    title.setText(item.getPfInfoList().get(0).getName());//事件名称
                } else{
                    title.setText("无节目信息");
                }
            }
            // The topic flag replaces the status text for type 21 items.
            if(item.getType()==21){
                sub_flag.setVisibility(View.VISIBLE);
                state.setVisibility(View.GONE);
            }else{
                sub_flag.setVisibility(View.GONE);
            }

            source.setVisibility(View.GONE);
            // This check runs last so that every branch above has already set the status, and an
            // empty one never leaves a blank visible view.
            if (state.getVisibility() == View.VISIBLE
                    && TextUtils.isEmpty(state.getText().toString())) {
                state.setVisibility(View.GONE);
            }
            // The item is stored as the tag so that onClick can recover it without a position
            // lookup.
            view.setTag(item);
            view.setOnClickListener(this);
            return view;
        }
          /* 进度条*/

        private int computeProgress(RecommendData.RecommendInfo item) {

            // Percent of the first schedule entry already elapsed, in seconds. For example, start
            // 1000, end 4600 and now 2800 give 50. The value is not clamped, so it is negative
            // before the start and over 100 after the end. Equal start and end times give 0, and
            // non-numeric times throw NumberFormatException.
            if (item.getPfInfoList() == null || item.getPfInfoList().size() == 0) {
                return 0;
            }
            long duration = Long.parseLong(item.getPfInfoList().get(0).getEnd_time()) - Long.parseLong(item.getPfInfoList().get(0).getStart_time());
            if (duration == 0) {
                return 0;
            }
            long programCurrentTime = TimeUtil.currentTimeSeconds() - Long.parseLong(item.getPfInfoList().get(0).getStart_time());
            // Multiplying by 100 before dividing keeps integer precision. For example, 1800 * 100
            // / 3600 is 50, while 1800 / 3600 * 100 would be 0.
            return (int) (programCurrentTime * 100 / duration);
        }

        @Override
        public void onClick(View view) {
            // The tag always holds the item bound in createItemView. Clicks with no listener set
            // are ignored.
            RecommendData.RecommendInfo info = (RecommendData.RecommendInfo) view.getTag();
            if (null != listener) listener.onItemClick(type, info);
        }
    }

}

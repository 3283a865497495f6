/*
 * Shows a full-screen dialog listing a series' episodes so the user can queue downloads at a
 * chosen quality. It is built with a mode, the series info and the available rate options.
 * onCreateView takes the first rate option as the default, binds the header, counts download tasks
 * whose status is not 2, and chooses a four-column grid or a plain list depending on the first
 * episode's index length. Tapping an episode that had no download task at bind time queues it
 * through PlayUrlResolver with the current rateType, flips its flag in selectedMap and adds one to
 * the header counter. The rate popup changes rateType from the tag of the option that was tapped.
 */
package com.melsadex.join.homed.mobile.videoviewfragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.melsadex.android.widget.BucketAdapter;
import cn.melsadex.android.widget.FilterableArrayAdapter;

import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.download.DownloadRecordManager;
import com.melsadex.join.homed.download.PlayUrlResolver;
import com.melsadex.join.homed.entity.SeriesInfoListObject;
import com.melsadex.join.homed.mobile.DownloadTask;
import com.melsadex.join.homed.mobile.MyHomeActivity;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.style.ViewStyler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DownloadFragment extends DialogFragment {
    /**
     * Taken from seriesInfo in onCreateView; both adapters read from this same list.
     */
    List<SeriesInfoListObject.SeriesInfoListItem> seriesItems;

    private TextView rateView;
    private TextView rateIconView;
    PopupWindow ratePopup;
    /**
     * Keeps "normal" when no rate options are given; updateRateLabel then shows the fallback "原画"
     * label, since "normal" matches none of shd, hd, sd or ld.
     */
    String rateType = "normal";

    private ListView listView;

    View rateContainer;
    private TextView titleView;
    TextView moreCountView;
    /**
     * A value of 3 makes taps queue event downloads; any other value queues video downloads.
     */
    private int mode;
    private List<String> rateOptions;
    SeriesInfoListObject seriesInfo;

    /**
     * Maps a video id to whether it was tapped in this dialog. populateList seeds every episode
     * with false, and both adapters unbox get() results, so each id shown must have an entry or
     * binding throws NullPointerException.
     */
    private Map<String, Boolean> selectedMap = new HashMap<String, Boolean>();
    /**
     * Reset to 0 in populateList and moved up or down by one on each accepted tap.
     */
    private int selectedCount = 0;

    /**
     * Delegates with mode 0, a fresh SeriesInfoListObject and no rate options. This is the
     * constructor Android uses when it recreates the fragment, so values given to the other
     * constructor are not carried over.
     */
    public DownloadFragment() {
        this(0, new SeriesInfoListObject(), new ArrayList<String>());
    }

    public DownloadFragment(int mode, SeriesInfoListObject seriesinfo, List<String> rateOptions) {
        this.mode = mode;
        this.seriesInfo = seriesinfo;
        this.rateOptions = rateOptions;
    }

    public void onCreate(Bundle savedInstanceState) {
        setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The first rate option becomes the default; for example ["hd", "sd"] starts at "hd".
        this.seriesItems = this.seriesInfo.getVideo_list();
        if (this.rateOptions.size() > 0) {
            this.rateType = this.rateOptions.get(0);
        }
        View contentView = inflater.inflate(R.layout.frag_download_fullscreen, container, false);
        // initViews must run before populateList, which sets the adapter on listView. rateType is
        // set above it because initViews calls updateRateLabel.
        initViews(contentView);
        populateList();
        return contentView;
    }

    private void initViews(View contentView) {
        // 点击空白区域关闭
        contentView.findViewById(R.id.space).setOnClickListener(dismissListener);

        // rateContainer is looked up here, before updateRateLabel, because that method toggles its
        // clickability.
        rateContainer = contentView.findViewById(R.id.linear_rate);
        // 标题
        titleView = (TextView) contentView.findViewById(R.id.title);
        // 清晰度
        rateView = (TextView) contentView.findViewById(R.id.rate);
        // 清晰度下拉icon
        rateIconView = (TextView) contentView.findViewById(R.id.rate_icon);
        ViewStyler.applyIconFont(rateIconView);
        // Needs rateView, rateIconView and rateContainer already found, and rateType already
        // chosen.
        updateRateLabel();
        // 下载管理上的数字
        moreCountView = (TextView) contentView.findViewById(R.id.more_count);
        // Must follow the moreCountView lookup, since it writes the count there.
        updateDownloadCount();

        // 下载管理
        TextView moreView = (TextView) contentView.findViewById(R.id.more);
        ViewStyler.applyIconFont(moreView);

        // 返回图标
        TextView backView = (TextView) contentView.findViewById(R.id.back);
        ViewStyler.applyIconFont(backView);

        // 点击返回按钮触发的事件
        contentView.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Does nothing without rate options. Otherwise it toggles the popup, resetting the arrow
        // icon when the popup closes. The popup itself is built by initRatePopup at the end of
        // initViews.
        rateContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rateOptions == null || rateOptions.size() == 0) {
                    return;
                }
                if (ratePopup != null && ratePopup.isShowing()) {
                    rateIconView.setText(getResources().getString(R.string.icon_download_down));
                    ratePopup.dismiss();
                } else {
                    showRatePopup(rateView);
                }
            }
        });
        // 列表
        listView = (ListView) contentView.findViewById(R.id.listview);
        // 点击下载管理图标转到下载管理
        contentView.findViewById(R.id.layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens MyHomeActivity with the extra "type" set to 103.
                Intent i = new Intent(getActivity(), MyHomeActivity.class);
                i.putExtra("type", 103);
                getActivity().startActivity(i);
            }
        });
        // 刷新含有码率的弹窗跟其内部的点击事件
        initRatePopup();
    }

    /**
     * 刷新下载管理上的数字
     */
    private void updateDownloadCount() {
        // Counts non-null tasks whose status is not 2; for statuses [2, 0, 1] the label shows "2".
        // The adapters later add to this label instead of recounting.
        int count = 0;
        java.util.Collection<DownloadTask> tasks = DownloadRecordManager.getInstance().getAllTasks();
        for (DownloadTask task : tasks) {
            if (task == null) {
                continue;
            }
            if (task.status != 2) {
                count++;
            }
        }
        moreCountView.setText(count + "");
    }

    OnClickListener dismissListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            dismiss();
        }
    };

    EpisodeGridAdapter gridAdapter = null;
    EpisodeListAdapter listAdapter = null;

    /**
     * 刷新列表数据
     */
    private void populateList() {
        // With a null or empty episode list no adapter is set, and the selection map stays empty.
        if (seriesItems == null) {
            return;
        }
        if (seriesItems.size() == 0) {
            return;
        }
        this.selectedCount = 0;
        for (SeriesInfoListObject.SeriesInfoListItem item : seriesItems) {
            // true代表选中 false未选中
            this.selectedMap.put(item.getVideo_id(), false);
        }
        // Only the first episode decides the layout. An index such as "12" (under 8 characters)
        // gives the four-column grid, while "12345678" gives the plain list.
        if (seriesItems.get(0).getSeries_idx().length() < 8) {
            this.gridAdapter = new EpisodeGridAdapter(getActivity(), seriesItems);
            listView.setAdapter(this.gridAdapter);
        } else {
            this.listAdapter = new EpisodeListAdapter(getActivity(), seriesItems);
            listView.setAdapter(this.listAdapter);
        }
    }

    /**
     * One row per episode showing its name and event index. Views are looked up on every bind
     * because no holder is kept.
     */
    class EpisodeListAdapter extends FilterableArrayAdapter<SeriesInfoListObject.SeriesInfoListItem> {

        public EpisodeListAdapter(Context context, List<SeriesInfoListObject.SeriesInfoListItem> objects) {
            super(context, 0, objects);
        }

        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                convertView = inflater.inflate(R.layout.grid_item_number3, parent, false);
            }

            final SeriesInfoListObject.SeriesInfoListItem seriesItem = this.getItem(position);

            TextView nameView = (TextView) convertView.findViewById(R.id.name);
            TextView countView = (TextView) convertView.findViewById(R.id.epizode);
            TextView iconView = (TextView) convertView.findViewById(R.id.icon);
            ViewStyler.applyIconFont(iconView);

            nameView.setTextColor(getResources().getColor(R.color.white));
            nameView.setText(seriesItem.getVideo_name());
            // 获取下载列表中当前视频的下载情况信息
            final DownloadTask task = DownloadRecordManager.getInstance().getTask(Long.parseLong(seriesItem.getVideo_id()));
            // The video id is parsed as a long, so a non-numeric id throws NumberFormatException.
            // An existing task shows the download icon in the theme colour; with no task the icon
            // is hidden.
            if (task == null) {
                convertView.setClickable(true);
                iconView.setVisibility(View.INVISIBLE);
            } else {
                if (task.status == 2) {
                    iconView.setVisibility(View.VISIBLE);
                    iconView.setText(getResources().getString(R.string.icon_download));
                    iconView.setTextColor(getResources().getColor(AppConfig.themeColorRes));
                } else {
                    iconView.setVisibility(View.VISIBLE);
                    iconView.setText(getResources().getString(R.string.icon_download));
                    iconView.setTextColor(getResources().getColor(AppConfig.themeColorRes));
                }
            }
            // Selection overrides the task state and also colours the name, so a tapped episode
            // shows as queued before the task lookup finds it.
            final boolean selected = selectedMap.get(seriesItem.getVideo_id());
            if (selected) {
                iconView.setVisibility(View.VISIBLE);
                iconView.setText(getResources().getString(R.string.icon_download));
                iconView.setTextColor(getResources().getColor(AppConfig.themeColorRes));
                nameView.setTextColor(getResources().getColor(AppConfig.themeColorRes));
            }
            countView.setText(seriesItem.getShowEvent_idx());
            // The tap is ignored when a task existed at bind time. Both task and selected are
            // captured at bind time, so the flip written to selectedMap only takes effect after
            // the rebind triggered at the end of the handler.
            convertView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (task != null) {
                        return;
                    }
                    if (selected) {
                        selectedCount--;
                    } else {
                        selectedCount++;
                    }
                    if (mode == 3) {
                        PlayUrlResolver.getInstance().addEventDownload(seriesItem.getVideo_id(), rateType);
                    } else {
                        PlayUrlResolver.getInstance().addVideoDownload(seriesItem.getVideo_id(), rateType);
                    }
                    Toast.makeText(getActivity(), "成功添加至下载列表", Toast.LENGTH_SHORT).show();
                    selectedMap.put(seriesItem.getVideo_id(), !selected);
                    // The counter is raised by parsing the current label, which relies on
                    // updateDownloadCount having written a plain integer there.
                    int count = Integer.parseInt(moreCountView.getText().toString());
                    count++;
                    moreCountView.setText(count + "");
                    // Rebinds every visible row so the new selection colours show and the handlers
                    // capture fresh state.
                    notifyDataSetChanged();
                }
            });
            return convertView;
        }


    }

    /**
     * Lays episodes out four per row through BucketAdapter. Each cell shows the episode's series
     * index inside a bordered background.
     */
    class EpisodeGridAdapter extends BucketAdapter<SeriesInfoListObject.SeriesInfoListItem> {
        public EpisodeGridAdapter(Activity context, List<SeriesInfoListObject.SeriesInfoListItem> seriesItems) {
            super(context);
            this.setColumns(4);
            this.setItems(seriesItems);
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }

        @Override
        protected View createItemView(View convertView, int position, final SeriesInfoListObject.SeriesInfoListItem seriesItem, ViewGroup parent) {
            TextView countView = null;
            TextView iconView = null;

            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                convertView = inflater.inflate(R.layout.grid_item_number2, parent, false);
            }
            countView = (TextView) convertView.findViewById(R.id.epizode);
            countView.setTextColor(getResources().getColor(R.color.white));
            iconView = (TextView) convertView.findViewById(R.id.icon);
            ViewStyler.applyIconFont(iconView);

            countView.setText(seriesItem.getSeries_idx());

            int borderLight = Color.parseColor("#555555");
            // A corner radius of 0 gives square corners, with a 1 px border on a half-transparent
            // black fill.
            GradientDrawable normalDrawable = buildRoundedDrawable(0, getResources().getColor(R.color.black_half_transparent), 1, borderLight);

            FrameLayout linearLayout = (FrameLayout) convertView.findViewById(R.id.parent);
            linearLayout.setBackground(normalDrawable);

            final DownloadTask task = DownloadRecordManager.getInstance().getTask(Long.parseLong(seriesItem.getVideo_id()));
            // With no task the icon is GONE. Status 2 shows the icon in gray, any other status in
            // homed_theme0, and a selected cell then overrides both with the theme colour below.
            if (task == null) {
                convertView.setClickable(true);
                iconView.setVisibility(View.GONE);
            } else {
                if (task.status == 2) {
                    iconView.setVisibility(View.VISIBLE);
                    iconView.setText(getResources().getString(R.string.icon_download));
                    iconView.setTextColor(getResources().getColor(R.color.gray));
                } else {
                    iconView.setVisibility(View.VISIBLE);
                    iconView.setText(getResources().getString(R.string.icon_download));
                    iconView.setTextColor(getResources().getColor(R.color.homed_theme0));
                }
            }
            final boolean selected = selectedMap.get(seriesItem.getVideo_id());
            if (selected) {
                iconView.setVisibility(View.VISIBLE);
                iconView.setText(getResources().getString(R.string.icon_download));
                iconView.setTextColor(getResources().getColor(AppConfig.themeColorRes));
                countView.setTextColor(getResources().getColor(AppConfig.themeColorRes));
            }

            convertView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (task != null) {
                        return;
                    }
                    if (selected) {
                        selectedCount--;
                    } else {
                        selectedCount++;
                    }
                    if (mode == 3) {
                        PlayUrlResolver.getInstance().addEventDownload(seriesItem.getVideo_id(), rateType);
                    } else {
                        PlayUrlResolver.getInstance().addVideoDownload(seriesItem.getVideo_id(), rateType);
                    }
                    Toast.makeText(getActivity(), "成功添加至下载列表", Toast.LENGTH_SHORT).show();
                    selectedMap.put(seriesItem.getVideo_id(), !selected);
                    // The rebind comes before the counter update here, the reverse of the list
                    // adapter; both run on the UI thread, so the visible result is the same.
                    notifyDataSetChanged();
                    int count = Integer.parseInt(moreCountView.getText().toString());
                    count++;
                    moreCountView.setText(count + "");
                }
            });
            return convertView;
        }

    }

    private void initRatePopup() {
        // Inflated with no parent, so the popup gets its size from the WRAP_CONTENT values passed
        // below.
        View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.popwindow_download_rate, null, false);
        ratePopup = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ratePopup.setFocusable(true);
        ratePopup.setOutsideTouchable(true);
        // Any background drawable, even an empty one, lets the focusable, outside-touchable popup
        // close when the user touches outside it.
        ratePopup.setBackgroundDrawable(new BitmapDrawable());
        TextView shdView = (TextView) contentView.findViewById(R.id.shd);
        TextView hdView = (TextView) contentView.findViewById(R.id.hd);
        TextView sdView = (TextView) contentView.findViewById(R.id.sd);
        TextView ldView = (TextView) contentView.findViewById(R.id.ld);

        shdView.setOnClickListener(rateClickListener);
        hdView.setOnClickListener(rateClickListener);
        sdView.setOnClickListener(rateClickListener);
        ldView.setOnClickListener(rateClickListener);

        // Every option starts unselected, and only options named in rateOptions are made visible;
        // the others keep the visibility set in the layout.
        shdView.setSelected(false);
        hdView.setSelected(false);
        sdView.setSelected(false);
        ldView.setSelected(false);
        if (rateOptions.size() > 0) {
            if (rateOptions.contains("shd")) {
                shdView.setVisibility(View.VISIBLE);
            }
            if (rateOptions.contains("hd")) {
                hdView.setVisibility(View.VISIBLE);
            }
            if (rateOptions.contains("sd")) {
                sdView.setVisibility(View.VISIBLE);
            }
            if (rateOptions.contains("ld")) {
                ldView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Drops the popup below the anchor and sets the arrow icon.
     */
    private void showRatePopup(View anchor) {
        // anchor is the rate view
        ratePopup.showAsDropDown(anchor);
        rateIconView.setText(getResources().getString(R.string.icon_download_down));
    }

    /**
     * Maps rateType to its display label, with "原画" for any value outside shd, hd, sd and ld.
     */
    private void updateRateLabel() {
        if (rateType.equals("shd")) {
            rateView.setText("超清");
        } else if (rateType.equals("hd")) {
            rateView.setText("高清");
        } else if (rateType.equals("sd")) {
            rateView.setText("标清");
        } else if (rateType.equals("ld")) {
            rateView.setText("流畅");
        } else {
            rateView.setText("原画");

        }
        // Without options the header cannot be tapped and its arrow is removed, so the popup
        // cannot open.
        if (rateOptions == null || rateOptions.size() == 0) {
            rateContainer.setClickable(false);
            rateIconView.setVisibility(View.GONE);
        } else {
            rateContainer.setClickable(true);
            rateIconView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds a filled rectangle with the given corner radius and border; the caller passes pixel
     * values.
     */
    private GradientDrawable buildRoundedDrawable(int cornerRadiusPx, int color, int borderWidth, int borderColor) {
        GradientDrawable shape = new GradientDrawable();
        shape.setCornerRadius(cornerRadiusPx);
        shape.setColor(color);
        shape.setStroke(borderWidth, borderColor);
        return shape;
    }

    /**
     * 点击清晰度后触发事件
     */
    OnClickListener rateClickListener = new OnClickListener() {
        // Each option view must carry a String tag such as "hd" in the layout: a non-String tag
        // throws ClassCastException, and a null tag fails in updateRateLabel's equals call. The
        // chosen rate applies only to downloads queued afterwards.
        @Override
        public void onClick(View v) {
            // 更新 清晰度弹窗跟rateType
            rateType = (String) v.getTag();
            updateRateLabel();
            // The check guards the dismiss so the arrow icon is reset only when the popup was
            // actually open.
            if (ratePopup.isShowing()) {
                ratePopup.dismiss();
                rateIconView.setText(getResources().getString(R.string.icon_download_down));
            }
        }
    };
}

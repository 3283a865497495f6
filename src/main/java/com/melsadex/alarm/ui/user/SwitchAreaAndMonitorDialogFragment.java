/*
 * A bottom-anchored picker dialog that lets the user choose an area and then a monitor within it,
 * reporting the chosen monitor to a listener. When it opens, it loads either the area list or, if
 * an area id was passed in, that area's monitors straight away. Both steps share one RecyclerView:
 * its adapter is swapped between an area list and a monitor list, and the status layout switches
 * between loading, content, error and empty states. The areaId field holds the current area, and
 * the retry handlers and the selection callback both read it.
 */
package com.melsadex.alarm.ui.user;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import cn.melsadex.android.widget.GridDividerDecoration;
import cn.melsadex.widget.MultiStatusFrameLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.melsadex.alarm.AlarmConstants;
import com.melsadex.alarm.R;
import com.melsadex.alarm.api.AlarmApi;
import com.melsadex.alarm.data.alarm.AlarmCommonResp;
import com.melsadex.alarm.data.alarm.AlarmMonitorInfo;
import com.melsadex.alarm.data.alarm.AreaInfoResp;
import com.melsadex.alarm.data.alarm.QueryAllMonitorResponse;
import com.melsadex.alarm.util.JsonUtil;
import cn.melsadex.android.util.Logger;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Callers should build it through newInstance so that the area id travels in the arguments Bundle.
 * To be notified, they call setMonitorListener before the user taps a monitor.
 */
public class SwitchAreaAndMonitorDialogFragment extends DialogFragment {

    TextView selectAreaView;

    TextView titleView;

    TextView closeView;

    MultiStatusFrameLayout statusLayout;

    RecyclerView recyclerView;

    /**
     * Optional callback, checked for null before each use. It receives the selected monitor and is
     * told when the dialog closes.
     */
    MonitorSelectListener monitorListener;

    /**
     * Cached area response. Once loaded, returning to the area list rebuilds it from this cache
     * instead of making another request.
     */
    private AreaInfoResp areaInfo;
    /**
     * Parallel lists. The area row at position i shows areaNames[i] and, when tapped, uses
     * areaIds[i].
     */
    private List<String> areaIds;
    private List<String> areaNames;
    /**
     * The area whose monitors are shown. It is set from the arguments in onCreateView and again
     * when an area row is tapped.
     */
    private String areaId;

    /**
     * Stores the id under the "areaId" argument key so that it survives fragment recreation. A
     * null or empty id makes the dialog start at the area list.
     */
    public static SwitchAreaAndMonitorDialogFragment newInstance(String areaId) {
        SwitchAreaAndMonitorDialogFragment f = new SwitchAreaAndMonitorDialogFragment();
        Bundle args = new Bundle();
        args.putString("areaId", areaId);
        f.setArguments(args);

        return f;
    }

    public void setMonitorListener(MonitorSelectListener monitorListener) {
        this.monitorListener = monitorListener;
    }

    /**
     * Sizing is done here because the dialog window exists by onStart. The window takes the full
     * screen width and 40% of the height, so a 1920-pixel-tall display gives 768 pixels. It sits
     * at the bottom and does not dim the screen behind it.
     */
    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            DisplayMetrics dm = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            int width = dm.widthPixels;
            int height = (int) (dm.heightPixels * 0.4);
            dialog.getWindow().setLayout(width, height);
            Window window = dialog.getWindow();
            WindowManager.LayoutParams wl = window.getAttributes();
            wl.dimAmount = 0.0f;    //设置背景透明度
            window.setGravity(Gravity.BOTTOM);
            window.setAttributes(wl);

        }
    }

    /**
     * Reads the area id, inflates and wires the views, and starts the first request. Every load
     * and show method touches views bound here, so they only work after this has run.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A zero ColorDrawable is fully transparent, so only the inflated layout's own background
        // shows. The no-title feature is requested here, before the view is attached to the
        // dialog.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        Bundle args = getArguments();
        if (args != null) {
            areaId = args.getString("areaId");
            Logger.log("currentAreaId:" + areaId);
        }

        View root = inflater.inflate(R.layout.snow_dialog_fragment_switch_area_monitor, container, false);

        selectAreaView = (TextView) root.findViewById(R.id.tv_select_area);
        titleView = (TextView) root.findViewById(R.id.tv_title);
        closeView = (TextView) root.findViewById(R.id.tv_close);
        statusLayout = (MultiStatusFrameLayout) root.findViewById(R.id.multiStatusFrameLayout);
        recyclerView = (RecyclerView) root.findViewById(R.id.recyclerView);

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.addItemDecoration(new GridDividerDecoration(ContextCompat.getColor(getContext(), R.color.app_line_color)));

        // An empty or missing id means no area is chosen yet, so the dialog starts by listing
        // areas.
        if (TextUtils.isEmpty(areaId)) {
            loadAreas();
        } else {
            loadMonitors(areaId);
        }

        // Going back to the area list hides this button, because it is only needed while monitors
        // are shown (loadMonitors makes it visible again).
        selectAreaView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectAreaView.setVisibility(View.GONE);
                titleView.setText("选择区域");
                // The areas are fetched only if the earlier request never produced a response
                // object.
                if (areaInfo != null) {
                    showAreas();
                } else {
                    loadAreas();
                }
            }
        });

        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        return root;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // the host brings its player controls back when the picker closes
        if (monitorListener != null) {
            monitorListener.onClosed();
        }
    }

    private void showLoading() {
        statusLayout.showLoading();
    }

    private void showContent() {
        statusLayout.showContent();
    }
    /**
     * Puts the status layout into loading, then requests the area tree. If the parse fails, the
     * response code is non-zero, or the request errors, an error state is shown whose retry button
     * calls this method again.
     */
    private void loadAreas() {
        showLoading();
        AlarmApi.getInstance().getArea(getContext(), AlarmConstants.areaId, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                areaInfo = JsonUtil.fromJson(response.body(), AreaInfoResp.class);
                // areaInfo keeps whatever was parsed even when the code is non-zero, so the
                // select-area button will later call showAreas and not reload.
                if (areaInfo == null || areaInfo.code != 0) {
                    statusLayout.showError(R.drawable.image_service_exception, "", "获取区域数据异常", "点击重试", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            loadAreas();
                        }
                    });
                } else {
                    showAreas();
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);

                statusLayout.showError(R.drawable.image_service_exception, "", "获取区域数据异常", "点击重试", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadAreas();
                    }
                });
            }
        });
    }

    /**
     * Builds the area rows from the dot-separated parentIds and parentNames strings and installs
     * the area adapter. If there is no data it returns after showing content, leaving the current
     * list as it was.
     */
    private void showAreas() {
        Logger.log("showArea");
        showContent();

        if (areaInfo == null || areaInfo.data == null || TextUtils.isEmpty(areaInfo.data.parentIds)) {
            Logger.log("showArea areaInfoResp is null");
            return;
        }

        areaIds = new ArrayList<>();
        areaNames = new ArrayList<>();
        // split drops trailing empty strings, so a value made only of dots, such as "..", gives an
        // empty array and the branch below.
        String[] ids = areaInfo.data.parentIds.split("\\.");
        // "-1" stands for the public area and is always offered last
        if (ids.length == 0) {
            Logger.log("showArea ids is empty");
            areaIds.add("-1");
            areaNames.add("公共区域");
        } else {
            // With no names available, each row is labelled from its id. For example, parentIds
            // "12.34" gives the ids [12, 34] and two generated labels. After the public area is
            // appended, areaIds becomes [12, 34, -1].
            if (TextUtils.isEmpty(areaInfo.data.parentNames)) {
                for (String id : ids) {
                    areaNames.add("区域-" + id);
                }
            } else {
                // The names are copied into a new ArrayList because Arrays.asList is fixed-size
                // and the public-area name is appended below.
                areaNames = new ArrayList<>(Arrays.asList(areaInfo.data.parentNames.split("\\.")));
            }
            areaIds = new ArrayList<>(Arrays.asList(ids));
            areaIds.add("-1");
            areaNames.add("公共区域");
        }

        AreaAdapter areaAdapter = new AreaAdapter(areaNames);
        areaAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The field is updated so that later retries and the selection callback use the
                // tapped area.
                areaId = areaIds.get(position);
                loadMonitors(areaId);
            }
        });
        recyclerView.setAdapter(areaAdapter);
    }

    /**
     * The parameter shadows the areaId field. The retry handlers below read the field on purpose,
     * so a retry reloads the most recently chosen area. The method shows the back-to-areas button
     * and a monitor title, then picks a request by area id.
     */
    private void loadMonitors(String areaId) {
        selectAreaView.setVisibility(View.VISIBLE);
        titleView.setText("选择监控");
        showLoading();
        // the public area is queried through its own request
        if (TextUtils.equals(areaId, "-1")) {
            AlarmApi.getInstance().getCommonMonitor(getContext(), new StringCallback() {
                @Override
                public void onSuccess(Response<String> response) {
                    // Parses the response body as AlarmCommonResp. The monitor list lies one level
                    // deeper, in resp.data.data, so all three levels are checked before use.
                    AlarmCommonResp resp = JsonUtil.fromJson(response.body(), AlarmCommonResp.class);
                    if (resp == null || resp.data == null || resp.data.data == null) {
                        statusLayout.showError(R.drawable.image_service_exception, "", "获取监控数据异常", "点击重试", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                loadMonitors(SwitchAreaAndMonitorDialogFragment.this.areaId);
                            }
                        });
                    } else {
                        showMonitors(resp.data.data);
                    }
                }

                @Override
                public void onError(Response<String> response) {
                    super.onError(response);
                    statusLayout.showError(R.drawable.image_service_exception, "", "获取监控数据异常", "点击重试", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            loadMonitors(SwitchAreaAndMonitorDialogFragment.this.areaId);
                        }
                    });
                }
            });
        } else {
            AlarmApi.getInstance().getMonitorAll(getContext(), areaId, new StringCallback() {
                @Override
                public void onSuccess(Response<String> response) {
                    // Parses the response body as QueryAllMonitorResponse. Here resp.data is the
                    // list itself, so only two levels need checking.
                    QueryAllMonitorResponse resp = JsonUtil.fromJson(response.body(), QueryAllMonitorResponse.class);
                    if (resp == null || resp.data == null) {
                        statusLayout.showError(R.drawable.image_service_exception, "", "获取监控数据异常", "点击重试", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                loadMonitors(SwitchAreaAndMonitorDialogFragment.this.areaId);
                            }
                        });
                    } else {
                        showMonitors(resp.data);
                    }
                }

                @Override
                public void onError(Response<String> response) {
                    super.onError(response);
                    statusLayout.showError(R.drawable.image_service_exception, "", "获取监控数据异常", "点击重试", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            loadMonitors(SwitchAreaAndMonitorDialogFragment.this.areaId);
                        }
                    });
                }
            });
        }
    }

    /**
     * A null or empty list shows the empty state and keeps the old adapter. Otherwise the monitor
     * adapter replaces whatever the list held.
     */
    private void showMonitors(List<AlarmMonitorInfo> monitors) {
        if (monitors == null || monitors.size() == 0) {
            statusLayout.showEmpty(R.drawable.image_status_no_data, "","暂无监控数据");
            return;
        }

        showContent();

        MonitorAdapter monitorAdapter = new MonitorAdapter(monitors);
        monitorAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                if (monitorListener != null) {
                    // Reports the tapped item together with the current areaId field, which is the
                    // area these monitors were loaded for.
                    monitorListener.onMonitorSelected((AlarmMonitorInfo) adapter.getItem(position), areaId);
                }
            }
        });
        recyclerView.setAdapter(monitorAdapter);
    }

    /**
     * Binds each area name into the tv_name view of the shared row layout.
     */
    class AreaAdapter extends BaseQuickAdapter<String, BaseViewHolder> {
        public AreaAdapter(List<String> data) {
            super(R.layout.snow_list_item_switch_monitor, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, String o) {
            bindArea(helper, o);
        }

        protected void bindArea(BaseViewHolder helper, String o) {
            helper.setText(R.id.tv_name, o);
        }
    }

    /**
     * Uses the same row layout as the area list, but shows each monitor's channelName in tv_name.
     */
    class MonitorAdapter extends BaseQuickAdapter<AlarmMonitorInfo, BaseViewHolder> {
        public MonitorAdapter(List<AlarmMonitorInfo> data) {
            super(R.layout.snow_list_item_switch_monitor , data);
        }

        @Override
        protected void convert(BaseViewHolder helper, AlarmMonitorInfo o) {
            bindMonitor(helper, o);
        }

        protected void bindMonitor(BaseViewHolder helper, AlarmMonitorInfo o) {
            helper.setText(R.id.tv_name, o.channelName);
        }
    }

}

/*
 * Shows a right-docked, undimmed side panel that first lets the user pick an area and then a
 * monitor in that area, and reports the pick to a MonitorSelectListener. onCreateView opens on the
 * monitor list when an area id was passed in and on the area list otherwise. Each load puts the
 * status layout into its loading state and issues an AlarmApi request. The callback then shows
 * content, an error with a retry action, or an empty state, and swaps a new adapter into the
 * single RecyclerView. The areaInfo, areaId, areaIds and areaNames fields carry state between the
 * two lists, so going back to areas reuses the cached response instead of refetching.
 */
package com.melsadex.alarm.ui.user;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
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
import com.melsadex.join.homed.application.BaseApplication;
import com.melsadex.alarm.util.JsonUtil;
import cn.melsadex.android.util.Logger;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SwitchAreaAndMonitorLandscapeDialogFragment extends DialogFragment {


    TextView selectAreaView;
    TextView titleView;
    TextView closeView;
    MultiStatusFrameLayout statusLayout;
    RecyclerView recyclerView;

    MonitorSelectListener monitorSelectListener;
    private AreaInfoResp areaInfo;
    /**
     * Null or empty opens the area list, and "-1" routes monitor loading to the common-monitor
     * request. The value is overwritten whenever an area row is tapped, and both the retry
     * handlers and the monitor click listener read it.
     */
    private String areaId;
    /**
     * Parallel to areaNames by position: a tap at position n on the area list loads monitors for
     * areaIds.get(n).
     */
    private List<String> areaIds;
    private List<String> areaNames;

    /**
     * The argument is only read back in onCreateView; passing null or an empty id makes the dialog
     * open on the area list.
     */
    public static SwitchAreaAndMonitorLandscapeDialogFragment newInstance(String areaId) {

        SwitchAreaAndMonitorLandscapeDialogFragment fragment = new SwitchAreaAndMonitorLandscapeDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString("areaId", areaId);
        fragment.setArguments(bundle);
        return fragment;
    }


    public void setMonitorSelectListener(MonitorSelectListener monitorSelectListener) {
        this.monitorSelectListener = monitorSelectListener;
    }


    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();

        if (dialog != null) {
            DisplayMetrics display = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().
                    getMetrics(display);
            // Sizes the panel to 40% of the screen width and the full height; on a 1920x1080
            // screen that is 768 pixels wide by 1080 high.
            dialog.getWindow()
                    .setLayout((int) (display.widthPixels * 0.4),
                            display.heightPixels);
            //去掉默认的蒙层
            Window window = dialog.getWindow();
            WindowManager.LayoutParams params = window.getAttributes();
            // A dim amount of zero leaves the screen behind the panel undimmed, and RIGHT gravity
            // docks the panel on the right edge.
            params.dimAmount = 0F;
            window.setGravity(Gravity.RIGHT);
            window.setAttributes(params);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0x0000000));//设置Dialog的背景为透明
        // requestFeature has to run before the window's content is set, which is why it comes
        // before the layout is inflated and returned.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        Bundle bundle = getArguments();
        if (bundle != null) {
            this.areaId = bundle.getString("areaId");
            Logger.log("currentAreaId:" + areaId);
        }
        View view = inflater.inflate(R.layout.snow_dialog_fragment_landscape_switch_area_monitor, container, false);


        selectAreaView = (TextView) view.findViewById(R.id.tv_select_area);
        titleView = (TextView) view.findViewById(R.id.tv_title);
        closeView = (TextView) view.findViewById(R.id.tv_close);
        statusLayout = (MultiStatusFrameLayout) view.findViewById(R.id.multiStatusFrameLayout);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // An empty id also covers null, since TextUtils.isEmpty treats both as empty.
        if (TextUtils.isEmpty(areaId)) {
            loadAreas();
        } else {
            loadMonitors(areaId);
        }

        selectAreaView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hides the back-to-areas link while the area list is showing; loadMonitors makes
                // it visible again. A cached response is shown directly, avoiding another request.
                selectAreaView.setVisibility(View.GONE);
                titleView.setText("选择区域");
                if (areaInfo != null) {
                    showAreaList();
                } else {
                    loadAreas();
                }
            }
        });
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        return view;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // the host brings its player controls back when the picker closes
        if (monitorSelectListener != null) {
            monitorSelectListener.onClosed();
        }
    }

    private void showLoading() {
        statusLayout.showLoading();
    }

    private void hideLoading() {
        statusLayout.showContent();
    }

    private void loadAreas() {
        showLoading();
        // The request is keyed by AlarmConstants.areaId rather than this fragment's areaId field.
        // The parsed response is stored in areaInfo even when its code is non-zero.
        AlarmApi.getInstance().getArea(getContext(), AlarmConstants.areaId, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                String body = response.body();

                areaInfo = JsonUtil.fromJson(body, AreaInfoResp.class);
                // Only a parsed response with code 0 counts as success; a parse result of null or
                // any other code shows the error state, whose retry reruns this method.
                if (areaInfo == null || areaInfo.code != 0) {
                    statusLayout.showError(R.drawable.image_service_exception, "", "获取区域数据异常", "点击重试", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            loadAreas();
                        }
                    });

                } else {
                    showAreaList();
                }
            }


            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                statusLayout.showError(R.drawable.image_service_exception, "", "获取区域数据异常", "点击重试", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        loadAreas();
                    }
                });


            }
        });
    }

    private void showAreaList() {
        Logger.log("showArea");
        // The status layout switches to its content state before the checks below, so an early
        // return leaves whatever adapter the RecyclerView already has on screen.
        hideLoading();

        if (areaInfo == null || areaInfo.data == null
                || TextUtils.isEmpty(areaInfo.data.parentIds)) {
            Logger.log("showArea areaInfoResp is null");
            return;
        }

        areaIds = new ArrayList<>();

        areaNames = new ArrayList<>();
        // Splits the dotted path on literal dots: parentIds "12.34" gives ids ["12","34"], and the
        // lists below end as areaIds ["12","34","-1"] with the public area added last.
        String[] ids = areaInfo.data.parentIds.split("\\.");
        // Only reachable when parentIds consists solely of dots, because an empty string was
        // rejected above and String.split drops trailing empty strings; the list then holds just
        // the public area.
        if (ids.length == 0) {
            Logger.log("showArea ids is empty");
            areaIds.add("-1");
            areaNames.add("公共区域");
        } else {

            if (!TextUtils.isEmpty(areaInfo.data.parentNames)) {
                areaNames = new ArrayList<>(Arrays.asList(areaInfo.data.parentNames.split("\\.")));
            } else {
                // Without names, each id gets a generated label, so "12.34" yields labels for 12
                // and 34.
                for (String id : ids) {
                    areaNames.add("区域-" + id);
                }
            }

            areaIds = new ArrayList<>(Arrays.asList(ids));
            // "-1" pairs with the public-area label appended to areaNames, and loadMonitors treats
            // it as the common-monitor case.
            areaIds.add("-1");
            areaNames.add("公共区域");

        }

        AreaAdapter areaAdapter = new AreaAdapter(areaNames);

        areaAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Stores the tapped id in the field before loading, so later retries and the
                // monitor click listener use this area.
                areaId = areaIds.get(position);
                loadMonitors(areaId);

            }
        });

        recyclerView.setAdapter(areaAdapter);


    }

    /**
     * Binds plain area names into the same row layout as monitors, in white text.
     */
    class AreaAdapter extends BaseQuickAdapter<String, BaseViewHolder> {


        @Override
        protected void convert(BaseViewHolder helper, String item) {

            bindArea(helper, item);

        }

        public AreaAdapter(List<String> value) {
            super(R.layout.snow_list_item_switch_monitor, value);

        }

        protected void bindArea(BaseViewHolder helper, final String item) {


            helper.setText(R.id.tv_name, item);

            helper.setTextColor(R.id.tv_name, BaseApplication.instance.getResources().getColor(R.color.white));


        }

    }

    /**
     * Binds each monitor's channelName into the shared row layout, in white text.
     */
    class MonitorAdapter extends BaseQuickAdapter<AlarmMonitorInfo, BaseViewHolder> {


        @Override
        protected void convert(BaseViewHolder helper, AlarmMonitorInfo item) {

            bindMonitor(helper, item);

        }

        public MonitorAdapter(List<AlarmMonitorInfo> value) {
            super(R.layout.snow_list_item_switch_monitor, value);

        }

        protected void bindMonitor(BaseViewHolder helper, final AlarmMonitorInfo item) {


            helper.setText(R.id.tv_name, item.channelName);
            helper.setTextColor(R.id.tv_name, BaseApplication.instance.getResources().getColor(R.color.white));


        }

    }

    /**
     * The parameter shadows the areaId field; callers pass the field's value, so both hold the
     * same id when a request starts.
     */
    private void loadMonitors(final String areaId) {
        // Shows the link back to the area list and changes the title for the monitor view.
        selectAreaView.setVisibility(View.VISIBLE);
        titleView.setText("选择监控");
        showLoading();
        // "-1" is the public-area entry added in showAreaList; it uses the common-monitor request,
        // which takes no area id.
        if (TextUtils.equals(areaId, "-1")) {
            AlarmApi.getInstance().getCommonMonitor(getContext(), new StringCallback() {
                @Override
                public void onSuccess(Response<String> response) {
                    String body = response.body();
                    AlarmCommonResp commonResp = JsonUtil.fromJson(body, AlarmCommonResp.class);
                    // The monitor list sits two levels deep in this response, so every level is
                    // null-checked before use.
                    if (commonResp != null && commonResp.data != null && commonResp.data.data != null) {
                        showMonitorList(commonResp.data.data);
                    } else {
                        statusLayout.showError(R.drawable.image_service_exception, "", "获取监控数据异常", "点击重试", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Retry reads the field at click time rather than the captured
                                // parameter, so it reloads whichever area was last selected.
                                loadMonitors(SwitchAreaAndMonitorLandscapeDialogFragment.this.areaId);
                            }
                        });
                    }
                }

                @Override
                public void onError(Response<String> response) {
                    super.onError(response);
                    statusLayout.showError(R.drawable.image_service_exception, "", "获取监控数据异常", "点击重试", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            loadMonitors(SwitchAreaAndMonitorLandscapeDialogFragment.this.areaId);
                        }
                    });
                }
            });
        } else {
            AlarmApi.getInstance().getMonitorAll(getContext(), areaId, new StringCallback() {
                @Override
                public void onSuccess(Response<String> response) {

                    String body = response.body();
                    QueryAllMonitorResponse data = JsonUtil.fromJson(body, QueryAllMonitorResponse.class);
                    if (data == null || data.data == null) {
                        statusLayout.showError(R.drawable.image_service_exception, "", "获取监控数据异常", "点击重试", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                loadMonitors(SwitchAreaAndMonitorLandscapeDialogFragment.this.areaId);
                            }
                        });

                    } else {
                        showMonitorList(data.data);
                    }
                }

                @Override
                public void onError(Response<String> response) {
                    super.onError(response);
                    statusLayout.showError(R.drawable.image_service_exception, "", "获取监控数据异常", "点击重试", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            loadMonitors(SwitchAreaAndMonitorLandscapeDialogFragment.this.areaId);
                        }
                    });
                }
            });
        }

    }

    private void showMonitorList(List<AlarmMonitorInfo> dataList) {
        // Null or empty shows the empty state and returns before the adapter is replaced, so the
        // previous list stays set on the RecyclerView behind it.
        if (dataList == null || dataList.size() == 0) {
            statusLayout.showEmpty(R.drawable.image_status_no_data, "", "暂无监控数据");
            return;
        }
        hideLoading();
        MonitorAdapter adapter = new MonitorAdapter(dataList);

        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The item comes from the adapter passed to the callback, which is the
                // MonitorAdapter built over dataList.
                AlarmMonitorInfo monitorInfo = (AlarmMonitorInfo) adapter.getItem(position);
                if (monitorSelectListener != null) {
                    // Passes the areaId field as it stands at tap time, which is the area whose
                    // monitors were loaded last.
                    monitorSelectListener.onMonitorSelected(monitorInfo, areaId);
                }
            }
        });
        recyclerView.setAdapter(adapter);
    }


}

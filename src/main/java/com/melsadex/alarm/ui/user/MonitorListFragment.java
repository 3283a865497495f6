/*
 * Shows the monitors of one area, fetched from AlarmApi, and reports a tapped monitor to a
 * listener. newInstance puts the area id in the arguments, and afterInflate reads it back before
 * it sets up the list and starts the first load. statusLayout is the adapter's empty view, so its
 * loading, error and empty states are visible only while the list has no rows. Every failed or
 * unreadable response shows an error state whose retry action calls loadMonitors again. A tapped
 * row is passed to the listener together with the same area id that was used for the request.
 */
package com.melsadex.alarm.ui.user;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;

import cn.melsadex.android.widget.GridDividerDecoration;
import cn.melsadex.widget.MultiStatusFrameLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.melsadex.alarm.api.AlarmApi;
import com.melsadex.alarm.base.BaseFragment;
import com.melsadex.alarm.data.alarm.AlarmMonitorInfo;
import com.melsadex.alarm.data.alarm.QueryAllMonitorResponse;
import com.melsadex.alarm.util.JsonUtil;
import cn.melsadex.android.util.Logger;
import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.util.ImageLoader;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MonitorListFragment extends BaseFragment  {
    Map<String,String> requestParams = new HashMap<>();
    static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
    String areaId;

    /**
     * The id is stored under the "areaId" key, which afterInflate reads; fragment arguments are
     * restored when Android recreates the fragment.
     */
    public static MonitorListFragment newInstance(String areaId){
        MonitorListFragment fragment = new MonitorListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("areaId",areaId);
        fragment.setArguments(bundle);
        return fragment;
    }

    MultiStatusFrameLayout statusLayout;
    MonitorAdapter adapter;
    /**
     * This is read at click time, so it can be set after the fragment is created; while it is
     * null, taps do nothing.
     */
    MonitorSelectListener listener;
    @BindView(R.id.recylerview)
    RecyclerView recyclerView;

    public void setOnMonitorClickListener(MonitorSelectListener listener){
        this.listener = listener;
    }

    @Override
    protected int getLayoutId() {
        return com.melsadex.alarm.R.layout.snow_yangyuan_monitor_list;
    }

    @Override
    protected void afterInflate(LayoutInflater inflater) {
        super.afterInflate(inflater);

        // Without arguments, areaId stays null and that null is what getMonitorAll receives.
        Bundle args = getArguments();
        if(args!=null){
            areaId = args.getString("areaId");
        }

        // statusLayout is built in code, not taken from the layout, and only becomes visible
        // through setEmptyView below.
        statusLayout = new MultiStatusFrameLayout(getContext(),null);

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.addItemDecoration(new GridDividerDecoration(getResources().getColor(com.melsadex.alarm.R.color.app_space_color), 0, 2,-1));
        // The adapter starts with an empty list, so the empty view and its loading state show
        // until setNewData supplies rows.
        adapter = new MonitorAdapter(new ArrayList<AlarmMonitorInfo>());
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                if(listener != null){
                    // The item at the clicked adapter position is cast to AlarmMonitorInfo and
                    // sent with this fragment's areaId.
                    listener.onMonitorSelected((AlarmMonitorInfo) adapter.getItem(position),areaId);
                }
            }
        });
        recyclerView.setAdapter(adapter);
        adapter.setEmptyView(statusLayout);

        loadMonitors();
    }

    private void loadMonitors(){
        // Loading is shown first; an error or empty state replaces it, or the rows hide it once
        // data arrives.
        statusLayout.showLoading();
        AlarmApi.getInstance().getMonitorAll(getContext(),areaId,new StringCallback(){
            @Override
            public void onSuccess(Response<String> response) {
                // A body that does not parse, or one without a data list, leads to the error
                // state; an empty but present list goes to showMonitors and leads to the empty
                // state instead.
                QueryAllMonitorResponse resp = JsonUtil.fromJson(response.body(),QueryAllMonitorResponse.class);
                if(resp != null && resp.data != null){
                    showMonitors(resp.data);
                    return;
                }
                // The retry action calls loadMonitors, which shows loading again and sends a new
                // request; retries have no limit.
                statusLayout.showError(com.melsadex.alarm.R.drawable.image_service_exception, "", "获取监控数据异常", "点击重试", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadMonitors();
                    }
                });
            }

            @Override
            public void onError(Response<String> response) {
                // A failed request shows the same retry state as an unreadable response.
                super.onError(response);
                statusLayout.showError(com.melsadex.alarm.R.drawable.image_service_exception, "", "获取监控数据异常", "点击重试", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadMonitors();
                    }
                });
            }
        });
    }

    private void showMonitors(List<AlarmMonitorInfo> list){
        // Null or empty lists only switch the status view to its empty state; the adapter's data
        // is left as it was.
        if(list==null || list.size()==0){
            statusLayout.showEmpty(com.melsadex.alarm.R.drawable.image_status_no_data, "", "暂无相关数据");
            return;
        }
        // setNewData replaces the adapter's list; once it has rows, the empty view is no longer
        // shown.
        adapter.setNewData(list);
    }

    class MonitorAdapter extends BaseQuickAdapter<AlarmMonitorInfo,BaseViewHolder> {
        public MonitorAdapter(List<AlarmMonitorInfo> data) {
            super(com.melsadex.alarm.R.layout.snow_recycle_item_monitor, data);
        }

        protected void bindItem(BaseViewHolder holder,AlarmMonitorInfo item){
            holder.setText(com.melsadex.alarm.R.id.tv_name,item.channelName);
            // The row number comes from the layout position plus one, so the third row (position
            // 2) shows "3".
            holder.setText(com.melsadex.alarm.R.id.tv_number,""+(holder.getLayoutPosition()+1));

            String url = buildLogoUrl(item.channelName,""+item.channelId);
            ImageView imageView = holder.getView(com.melsadex.alarm.R.id.img_poster);
            // bg_item serves both as the placeholder while the logo loads and as the image if
            // loading fails.
            ImageLoader.loadImageWithPlaceholderAndError(imageView.getContext(),url, com.melsadex.alarm.R.drawable.bg_item,com.melsadex.alarm.R.drawable.bg_item,imageView);
        }

        @Override
        protected void convert(BaseViewHolder baseViewHolder, AlarmMonitorInfo item) {
            bindItem(baseViewHolder,item);
        }
    }

    // Channel logo URL is built from the channel id; the name is only logged.
    private String buildLogoUrl(String name, String id)
    {
        // The path is appended to slaveServerUrl with no separator; for id "12" the result is
        // slaveServerUrl followed by "poster/channellogo/12/246x138_1.jpg".
        String url = String.format(AppConfig.slaveServerUrl + "poster/channellogo/%s/246x138_1.jpg",id);
        Logger.log(name + "->" + url);
        return url;
    }
}

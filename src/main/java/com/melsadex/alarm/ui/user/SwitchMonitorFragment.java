/*
 * Shows a full-screen translucent dialog that lists monitors supplied by the host and highlights
 * the one whose channelId matches the id given to newInstance. The host pushes data through
 * updateMonitors, either before the view exists or into the live adapter. Tapping a row dismisses
 * the dialog and passes the monitor and AlarmConstants.areaId to the listener. Tapping the space
 * view only dismisses, and every dismissal calls the listener's onClosed.
 */
package com.melsadex.alarm.ui.user;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.melsadex.alarm.AlarmConstants;
import com.melsadex.alarm.data.alarm.AlarmMonitorInfo;
import cn.melsadex.android.util.Logger;
import com.melsadex.join.homed.mobile.R;

import java.util.ArrayList;
import java.util.List;

public class SwitchMonitorFragment extends DialogFragment {

    @BindView(R.id.dialogFrgSwitchMonitorListView)
    ListView mListView;
    @BindView(R.id.dialogFrgSwitchMonitorSpace)
    View mSpace;

    Unbinder unbinder;

    /**
     * Can be replaced by updateMonitors before the view exists; onCreateView builds the adapter
     * from whatever list is here at that time.
     */
    List<AlarmMonitorInfo> monitors = new ArrayList<>();

    MonitorSelectListener monitorSelectListener;


    int currentMonitorId;
    MonitorListAdapter adapter;


    public static SwitchMonitorFragment newInstance(int monitorId) {

        SwitchMonitorFragment fragment = new SwitchMonitorFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("currentMonitorId", monitorId);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Before onCreateView the adapter is still null, so the list is only stored and picked up when
     * the adapter is created; afterwards the adapter is refreshed at once.
     */
    public void updateMonitors(List<AlarmMonitorInfo> data) {
        Logger.log("updateMonitorData");
        this.monitors = data;
        if (adapter != null) {
            adapter.setMonitors(this.monitors);
        } else {
            Logger.log("monitorAdapter is null");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The no-title translucent full-screen style is set here so it is in place before the
        // dialog is built.
        setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(com.melsadex.alarm.R.layout.snow_dialog_fragment_switch_monitor, container, false);
        unbinder = ButterKnife.bind(this, view);

        Bundle bundle = getArguments();
        // Relies on the arguments bundle set by newInstance; without it getArguments returns null
        // and this line throws.
        currentMonitorId = bundle.getInt("currentMonitorId");

        adapter = new MonitorListAdapter(monitors);
        mListView.setAdapter(adapter);
        mSpace.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the ButterKnife bindings made in onCreateView once the view is torn down.
        unbinder.unbind();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (monitorSelectListener != null) {
            monitorSelectListener.onClosed();
        }

    }

    public void setMonitorSelectListener(MonitorSelectListener monitorSelectListener) {
        this.monitorSelectListener = monitorSelectListener;
    }

    class MonitorListAdapter extends BaseAdapter {

        List<AlarmMonitorInfo> monitors = new ArrayList<>();

        public MonitorListAdapter(List<AlarmMonitorInfo> data) {
            this.monitors = data;
        }

        public void setMonitors(List<AlarmMonitorInfo> data) {
            this.monitors = data;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return monitors.size();
        }

        @Override
        public Object getItem(int position) {
            return getMonitor(position);
        }

        public AlarmMonitorInfo getMonitor(int position) {
            return monitors.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; rows are looked up by position only.
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Inflates a fresh row on every call without reusing convertView.
            View itemView = LayoutInflater.from(parent.getContext()).inflate(com.melsadex.alarm.R.layout.snow_list_item_switch_monitor, parent, false);
            TextView nameView = (TextView) itemView.findViewById(com.melsadex.alarm.R.id.tv_name);
            final AlarmMonitorInfo alarmMonitorInfo = getMonitor(position);
            nameView.setText(alarmMonitorInfo.channelName);
            // The row whose channelId equals the id passed to newInstance gets the theme colour;
            // all others are white.
            if (alarmMonitorInfo.channelId == currentMonitorId) {
                nameView.setTextColor(getResources().getColor(com.melsadex.alarm.R.color.homed_theme0));
            } else {
                nameView.setTextColor(getResources().getColor(com.melsadex.alarm.R.color.white));
            }
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    if (monitorSelectListener != null) {
                        // The area id comes from AlarmConstants, not from this dialog, since it
                        // shows no area choice.
                        monitorSelectListener.onMonitorSelected(alarmMonitorInfo, AlarmConstants.areaId);
                    }
                }
            });
            return itemView;
        }
    }
}

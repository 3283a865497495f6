/*
 * Shows a full-width popup that lists monitors by channel name, so the user can pick one or
 * cancel. The constructor dims the host Activity window to 0.7 alpha, and WindowAlphaResetListener
 * sets it back to 1.0 on every dismiss, whether from cancel, a row tap or an outside touch. A row
 * tap dismisses the popup and then passes the chosen monitor to the listener. The context must be
 * an Activity, and the listener should be set before the popup is shown.
 */
package com.melsadex.alarm.ui.user;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.melsadex.alarm.AlarmConstants;
import com.melsadex.alarm.R;
import com.melsadex.alarm.data.alarm.AlarmMonitorInfo;
import com.melsadex.join.homed.util.DensityUtil;

import java.util.ArrayList;
import java.util.List;

public class SwitchMonitorPopup extends PopupWindow {

    /**
     * The adapter keeps this same list reference, so changes to the caller's list reach the rows
     * on the next layout pass.
     */
    List<AlarmMonitorInfo> monitors;
    MonitorSelectListener listener;

    public void setListener(MonitorSelectListener listener) {
        this.listener = listener;
    }

    /**
     * setWindowAlpha casts this to Activity, so a plain Context throws ClassCastException in the
     * constructor.
     */
    Context context;

    public SwitchMonitorPopup(Context context, List<AlarmMonitorInfo> monitors) {
        super(context);
        this.context = context;
        this.monitors = monitors;
        LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View mview = inflater.inflate(R.layout.snow_popupwidow_switch_monitor, null);
        setContentView(mview);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        // Together with setFocusable, a non-null background lets touches outside the popup and the
        // back key dismiss it.
        setBackgroundDrawable(new BitmapDrawable());

        // Dimming happens at construction rather than at show time, so the window stays dimmed
        // until dismiss runs.
        setWindowAlpha(0.7f);
        setOnDismissListener(new WindowAlphaResetListener());

        listView = (ListView) mview.findViewById(R.id.listView);
        cancelView = (TextView) mview.findViewById(R.id.tv_cancel);
        listContainer = (FrameLayout) mview.findViewById(R.id.wrap_list_view);
        // This cast works only while the list container's parent in the layout is a LinearLayout.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) listContainer.getLayoutParams();
        // With four or fewer monitors the list takes its natural height. With five or more it is
        // capped at 200dp and scrolls; for example, 3 monitors give wrap_content and 10 give
        // 200dp.
        if (monitors.size() <= 4) {
            layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        } else {
            layoutParams.height = DensityUtil.dpToPx(200);
        }
        listContainer.setLayoutParams(layoutParams);

        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        populateList();
    }

    ListView listView;
    TextView cancelView;
    FrameLayout listContainer;


    /**
     * 为 ListView 准备数据
     */
    private void populateList() {
        MonitorListAdapter adapter = new MonitorListAdapter(monitors);
        listView.setAdapter(adapter);
    }

    class MonitorListAdapter extends BaseAdapter {
        /**
         * The constructor replaces this empty list, so the initializer is never used for display.
         */
        List<AlarmMonitorInfo> items = new ArrayList<>();

        public MonitorListAdapter(List<AlarmMonitorInfo> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return getMonitor(position);
        }

        public AlarmMonitorInfo getMonitor(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so the list has no stable ids.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call and convertView is ignored, so each scroll step
            // costs one inflation.
            final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.snow_list_item_switch_monitor, parent, false);
            TextView textView = (TextView) view.findViewById(R.id.tv_name);
            final AlarmMonitorInfo monitor = getMonitor(position);
            textView.setText(monitor.channelName);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing first restores the window alpha before the listener runs. The
                    // listener always gets AlarmConstants.areaId, whatever area the
                    // monitor came from.
                    dismiss();
                    if (null != listener) {
                        listener.onMonitorSelected(monitor, AlarmConstants.areaId);
                    }
                }
            });
            return view;
        }
    }

    class WindowAlphaResetListener implements OnDismissListener {
        @Override
        public void onDismiss() {
            setWindowAlpha(1.0f);
        }
    }

    /**
     * Reads, changes and writes back the host window's attributes. This is the only place alpha is
     * set, at 0.7 to dim and 1.0 to restore.
     */
    private void setWindowAlpha(float alpha) {
        WindowManager.LayoutParams lp = ((Activity) context)
                .getWindow().getAttributes();
        lp.alpha = alpha;
        ((Activity) context).getWindow().setAttributes(lp);
    }
}

package com.melsadex.alarm.ui.user;

import com.melsadex.alarm.data.alarm.AlarmMonitorInfo;

/**
 * A monitor picked in a list, popup or dialog, with the area it was listed under; and the picker
 * closing.
 */
interface MonitorSelectListener {
    void onMonitorSelected(AlarmMonitorInfo info, String areaId);

    void onClosed();
}

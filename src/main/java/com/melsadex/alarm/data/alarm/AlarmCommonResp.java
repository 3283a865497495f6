package com.melsadex.alarm.data.alarm;

import java.util.List;

/**
 * Reply of monitor/common: one page of the cameras of the public area.
 */
public class AlarmCommonResp extends BaseAlarmResponse {
    public Page data;

    public static class Page {
        public List<AlarmMonitorInfo> data;
    }
}

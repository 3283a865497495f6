package com.melsadex.alarm.data.alarm;

import java.util.List;

/**
 * Reply of monitor/{areaId}/all: the cameras of one area.
 */
public class QueryAllMonitorResponse extends BaseAlarmResponse {
    public List<AlarmMonitorInfo> data;
}

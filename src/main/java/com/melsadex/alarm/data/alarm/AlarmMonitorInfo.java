package com.melsadex.alarm.data.alarm;

/**
 * One camera in a monitor list; channelId is the chnlid and programid of its stream.
 */
public class AlarmMonitorInfo {
    public String channelName;
    public int channelId;
}

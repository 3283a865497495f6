package com.melsadex.alarm.data.alarm;

/**
 * A reply of the alarm server without data: code (0 is OK) and msg.
 */
public class BaseAlarmResponse {
    public int code;
    public String msg;
}

package com.melsadex.alarm.data.alarm;

/**
 * The alarm server's reply envelope {code, msg, data}. code 0 is OK; code 1 with msg "treated"
 * means the alarm was handled already.
 */
public class TResponse<T> extends BaseAlarmResponse {
    public T data;

    public T getData() {
        return data;
    }
}

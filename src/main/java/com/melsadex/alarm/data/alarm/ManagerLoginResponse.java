/*
 * Reply of a manager login; AlarmConstants.saveManagerLogin keeps only data.token, not name.
 */
package com.melsadex.alarm.data.alarm;

/**
 * Reply of auth/login/manager.
 */
public class ManagerLoginResponse extends BaseAlarmResponse {
    public ManagerData data;

    public static class ManagerData {
        public String token;
        public String name;
    }
}

package com.melsadex.alarm.data.alarm;

/**
 * Reply of auth/login/user (SMS login of a resident): the session token, the resident's alarm
 * account and the device that signs the resident in to the Homed access server.
 */
public class UserLoginResponse extends BaseAlarmResponse {
    public UserData data;

    public static class UserData {
        public String token;
        public String accountId;
        public String device;
    }
}

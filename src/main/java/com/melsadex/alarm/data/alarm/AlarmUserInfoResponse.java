package com.melsadex.alarm.data.alarm;

/**
 * Reply of auth/loginInfo: the resident's alarm profile and the settings of the user screen.
 */
public class AlarmUserInfoResponse extends BaseAlarmResponse {
    private UserInfo data;

    public UserInfo getData() {
        return data;
    }

    public static class UserInfo {
        public String accountId;
        public String areaId;
        public boolean hasArea;
        public String phone;
        public String address;
        /** The smart card sent with an alarm. */
        public String caCard;
        /** Who the alarm comes from, sent as its name. */
        public String source;
        /** The alarm type raised for the resident's own address rather than a camera. */
        public String personalAlarmTypeId;
        public String newsColumnId;
        public String programLabel;
        public int lookbackBeforeSeconds;
        public int lookbackAfterSeconds;
        public String tipMessage;
        public String noDataTip;
    }
}

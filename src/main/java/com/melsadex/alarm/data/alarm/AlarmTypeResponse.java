package com.melsadex.alarm.data.alarm;

import java.util.List;

/**
 * Reply of alarm/alarmTypes: the kinds of alarm (fire, theft ...).
 */
public class AlarmTypeResponse extends BaseAlarmResponse {
    private List<AlarmTypeInfo> data;

    public List<AlarmTypeInfo> getData() {
        return data;
    }

    public static class AlarmTypeInfo {
        private int id;
        private String name;

        public int getId() {
            return id;
        }

        /** The id as text, as the alarm call sends it and the personal type is named. */
        public String getTypeId() {
            return String.valueOf(id);
        }

        public String getName() {
            return name;
        }
    }
}

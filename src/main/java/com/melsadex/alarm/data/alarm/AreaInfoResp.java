package com.melsadex.alarm.data.alarm;

/**
 * Reply of area/{id}: the areas above the user, as dot-separated ids and names paired by index.
 */
public class AreaInfoResp extends BaseAlarmResponse {
    public AreaData data;

    public static class AreaData {
        public String parentIds;
        public String parentNames;
    }
}

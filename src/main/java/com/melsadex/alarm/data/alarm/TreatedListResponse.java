/*
 * A page of alarms as Gson fills it: data wraps the list together with the total count and the
 * page count. Each TreatedInfo is Serializable so it can travel in an Intent. Its fields are
 * private behind getters, except ca and playBack. Any field missing from the JSON keeps its Java
 * default (0, false or null), so a time of 0 means no time was sent.
 */
package com.melsadex.alarm.data.alarm;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of alarmManage/untreated and alarmManage/treated: one page of pending or processed
 * alarms. Times are epoch milliseconds.
 */
public class TreatedListResponse extends BaseAlarmResponse {
    private TreatedList data;

    public TreatedList getData() {
        return data;
    }

    public static class TreatedList {
        private List<TreatedInfo> list;
        /**
         * Count over all pages, while list holds only this page.
         */
        private long total;
        /**
         * Pages the server reports; a pager can stop loading once it reaches this.
         */
        private int totalPage;

        public List<TreatedInfo> getList() {
            return list;
        }

        public long getTotal() {
            return total;
        }

        public int getTotalPage() {
            return totalPage;
        }

        /** One alarm; it travels to the detail and full-screen screens as an extra. */
        public static class TreatedInfo implements Serializable {
            /**
             * Fixed at 1, so a TreatedInfo serialized into an extra still reads back after fields
             * are added, with the new fields at their defaults.
             */
            private static final long serialVersionUID = 1L;

            private long id;
            private String address;
            private String alarmMan;
            private String alarmType;
            private int alarmTypeId;
            private String phone;
            /**
             * Epoch milliseconds; DateUtil.format or formatTime turn it into display text.
             */
            private long alarmTime;
            private String terminalType;
            /** The smart card of the alarmer. */
            public String ca;
            private String cameraSerial;
            private String monitorId;
            /** Whether the camera recorded the alarm, so it can be looked back at. */
            public boolean playBack;
            private String treater;
            /**
             * 0 when the alarm has no treat time in the reply.
             */
            private long treatTime;
            private boolean reported;
            /**
             * Like treatTime, 0 when no report time is sent.
             */
            private long reportTime;
            private boolean released;

            public long getId() {
                return id;
            }

            public String getAddress() {
                return address;
            }

            public String getAlarmMan() {
                return alarmMan;
            }

            public String getAlarmType() {
                return alarmType;
            }

            public int getAlarmTypeId() {
                return alarmTypeId;
            }

            public String getPhone() {
                return phone;
            }

            public long getAlarmTime() {
                return alarmTime;
            }

            public String getTerminalType() {
                return terminalType;
            }

            public String getCameraSerial() {
                return cameraSerial;
            }

            public String getMonitorId() {
                return monitorId;
            }

            public String getTreater() {
                return treater;
            }

            public long getTreatTime() {
                return treatTime;
            }

            public boolean isReported() {
                return reported;
            }

            public long getReportTime() {
                return reportTime;
            }

            public boolean isReleased() {
                return released;
            }
        }
    }
}

package com.ksyun.media.streamer.util.device;

/**
 * Stand-in for the KSYun streamer SDK's DeviceInfoTools (vendor SDK, not served). It has no
 * device database, so it knows no record.
 */
public class DeviceInfoTools {
    private static final DeviceInfoTools INSTANCE = new DeviceInfoTools();

    public static DeviceInfoTools getInstance() {
        return INSTANCE;
    }

    public DeviceInfo getDeviceInfo() {
        return null;
    }
}

package com.ksyun.media.streamer.util.device;

/**
 * Stand-in for the KSYun streamer SDK's device capability record (vendor SDK, not served).
 * encode_h264 is 1 when the device has a hardware H.264 encoder.
 */
public class DeviceInfo {
    public int encode_h264;

    public String printDeviceInfo() {
        return "encode_h264=" + encode_h264;
    }
}

package com.ksyun.media.streamer.capture;

import android.hardware.Camera;

/**
 * Stand-in for the KSYun streamer SDK's camera capture (vendor SDK, not served). There is no
 * camera behind it, so it has no parameters to give.
 */
public class CameraCapture {
    private Camera.Parameters parameters;

    public Camera.Parameters getCameraParameters() {
        return parameters;
    }

    public void setCameraParameters(Camera.Parameters parameters) {
        this.parameters = parameters;
    }
}

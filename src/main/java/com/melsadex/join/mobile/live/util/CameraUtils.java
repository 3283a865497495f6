package com.melsadex.join.mobile.live.util;

import android.hardware.Camera;

public class CameraUtils {

    /** The id of the first back-facing camera, or -1. */
    public static int findBackCameraId() {
        return findCameraId(Camera.CameraInfo.CAMERA_FACING_BACK);
    }

    /** The id of the first front-facing camera, or -1. */
    public static int findFrontCameraId() {
        return findCameraId(Camera.CameraInfo.CAMERA_FACING_FRONT);
    }

    private static int findCameraId(int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int id = 0; id < Camera.getNumberOfCameras(); id++) {
            Camera.getCameraInfo(id, info);
            if (info.facing == facing) {
                return id;
            }
        }
        return -1;
    }
}

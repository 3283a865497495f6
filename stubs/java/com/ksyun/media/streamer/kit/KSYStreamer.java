/*
 * Most setters ignore their arguments, so resolution, frame rate, bit rates, sample rate and
 * rotation change nothing here, as they would in the SDK. Only the URL, camera facing and encode
 * method are kept, and a queued report is dropped once release has run.
 */
package com.ksyun.media.streamer.kit;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;

import com.ksyun.media.streamer.capture.CameraCapture;

/**
 * Stand-in for the KSYun streamer SDK's KSYStreamer (a vendor SDK, not served): a camera and RTMP
 * push device that captures and sends nothing. It keeps the settings and reports the SDK's
 * lifecycle on the main looper so that the live console runs: startCameraPreview reports
 * 1000 (camera ready), startStream reports 0 (stream opened) once the camera is ready and a URL is
 * set, or -1009 when no URL is set.
 */
public class KSYStreamer {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final CameraCapture cameraCapture = new CameraCapture();
    private OnInfoListener onInfoListener;
    private OnErrorListener onErrorListener;
    private String url;
    private int cameraFacing;
    private int encodeMethod = 2;
    private boolean previewing;
    private boolean streaming;
    private boolean released;

    public interface OnInfoListener {
        void onInfo(int what, int msg1, int msg2);
    }

    public interface OnErrorListener {
        void onError(int what, int msg1, int msg2);
    }

    public KSYStreamer(Context context) {
    }

    public void setDisplayPreview(GLSurfaceView view) {
    }

    public void setCameraFacing(int facing) {
        cameraFacing = facing;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setPreviewResolution(int resolution) {
    }

    public void setTargetResolution(int resolution) {
    }

    public void setPreviewFps(float fps) {
    }

    public void setTargetFps(float fps) {
    }

    public void setVideoKBitrate(int initial, int max, int min) {
    }

    public void setAudioSampleRate(int rate) {
    }

    public void setAudioKBitrate(int kbps) {
    }

    public void setIFrameInterval(float seconds) {
    }

    public void setEncodeMethod(int method) {
        encodeMethod = method;
    }

    public int getVideoEncodeMethod() {
        return encodeMethod;
    }

    public void setRotateDegrees(int degrees) {
    }

    public void setEnableStreamStatModule(boolean enable) {
    }

    public boolean getEnableAutoRestart() {
        return false;
    }

    public CameraCapture getCameraCapture() {
        return cameraCapture;
    }

    public void setOnInfoListener(OnInfoListener l) {
        onInfoListener = l;
    }

    public void setOnErrorListener(OnErrorListener l) {
        onErrorListener = l;
    }

    public void startCameraPreview() {
        if (released || previewing) {
            return;
        }
        previewing = true;
        post(true, 1000);
    }

    public void stopCameraPreview() {
        previewing = false;
    }

    public void startStream() {
        if (released || streaming) {
            return;
        }
        if (url == null || url.length() == 0) {
            post(false, -1009);
            return;
        }
        streaming = true;
        post(true, 0);
    }

    public void stopStream() {
        streaming = false;
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void startImageCapture(Bitmap bitmap) {
    }

    public void stopImageCapture() {
    }

    /**
     * This only flips the stored facing between 0 and 1. No camera is switched and no listener is
     * told.
     */
    public void switchCamera() {
        cameraFacing = cameraFacing == 0 ? 1 : 0;
    }

    public void release() {
        released = true;
        previewing = false;
        streaming = false;
        handler.removeCallbacksAndMessages(null);
    }

    private void post(final boolean info, final int what) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (released) {
                    return;
                }
                if (info && onInfoListener != null) {
                    onInfoListener.onInfo(what, 0, 0);
                } else if (!info && onErrorListener != null) {
                    onErrorListener.onError(what, 0, 0);
                }
            }
        });
    }
}

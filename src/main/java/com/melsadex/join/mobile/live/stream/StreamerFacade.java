/*
 * Thin front for streaming: builds a LiveStreamer from the given view, camera, URL and event
 * handler, then forwards each call to it through the StreamControl interface.
 */
package com.melsadex.join.mobile.live.stream;

import android.content.Context;
import android.os.Handler;
import android.view.SurfaceView;

import com.melsadex.join.mobile.live.ksyun.CameraHintView;

public class StreamerFacade {

    private StreamControl streamControl;

    public StreamerFacade(Context context, SurfaceView previewView, CameraHintView cameraHintView, int cameraFacing, String url
            , Handler eventSink) {
        // Construction runs the streamer's setup at once. It therefore needs a GLSurfaceView and a
        // thread with a Looper.
        streamControl = new LiveStreamer(context, previewView, cameraHintView, cameraFacing, url, eventSink);

    }

    /* 推流操作 */
    public void startStream() {
        streamControl.startStream();
    }

    /*
     * 系统生命周期管理
     */
    public void pause() {
        streamControl.pause();
    }

    public void resume() {
        streamControl.resume();
    }

    public boolean isStreaming() {
        return streamControl.isStreaming();
    }

    /**
     * 切换摄像头
     */
    public void switchCamera() {
        streamControl.switchCamera();
    }

    public void release() {
        streamControl.release();
    }
}
